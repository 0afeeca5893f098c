/*
 * Stand-in for the Flutter engine's Dart entrypoint: the bundle to load and the function to run.
 */
package entry;

public final class Entrypoint {
    public final String bundlePath;
    public final String function;

    public Entrypoint(String bundlePath, String function) {
        this.bundlePath = bundlePath;
        this.function = function;
    }
}
