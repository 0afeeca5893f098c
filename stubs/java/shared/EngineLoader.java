/*
 * Stand-in for the Flutter engine's loader, which finds the app's Dart bundle. It is initialised
 * once, by the first engine.
 */
package shared;

public final class EngineLoader {
    public boolean initialized;
    public AppInfo appInfo;

    public void startInitialization() {
        if (initialized) {
            return;
        }
        appInfo = new AppInfo("flutter_assets");
        initialized = true;
    }

    /** Where the app's Dart bundle lies. */
    public static final class AppInfo {
        public final String bundlePath;

        AppInfo(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }
}
