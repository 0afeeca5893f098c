/*
 * The start: does the host's part and no more. The phone has a built-in speaker and a wired
 * headset; MainActivity starts as the launcher starts it, which builds the engine; then, playing
 * Dart, it asks voiz/audio for its routes. Not part of the test run: README.md says how to run it.
 */
package app.braveza.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import entry.Entrypoint;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runtime.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf(phone.getSystemService(AudioManager.class)).setAvailableCommunicationDevices(Arrays.asList(
                Devices.device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, "Phone speaker"),
                Devices.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 7, "Headset H1")));

        Robolectric.buildActivity(MainActivity.class,
                phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName())).setup();

        Engine engine = FlutterEngineCache.getInstance().cachedEngines.get("voiz");
        System.out.println("voiz/audio routes: " + engine.executor.messenger.call("voiz/audio", "routes", null).value);
        for (Entrypoint entrypoint : engine.executor.runs) {
            System.out.println("Dart runs " + entrypoint.function + "() from " + entrypoint.bundlePath);
        }
    }
}
