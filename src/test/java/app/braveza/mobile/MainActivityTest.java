/*
 * Checks that launching MainActivity builds one engine, caches it under "voiz", registers the four
 * method channels and the routes stream, and runs Dart's main from the app bundle. A second
 * activity then reuses that engine without running Dart again.
 */
package app.braveza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import entry.Entrypoint;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import runtime.Engine;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startBuildsOneWiredEngineAndRunsDartMain() {
        Engine engine = App.start();

        assertNotNull(engine);
        BinaryMessenger messenger = engine.executor.messenger;
        for (String channel : new String[]{"voiz/audio", "voiz/call", "voiz/video", "voiz/update"}) {
            // The channel name is the failure message, so a missing handler names itself.
            assertNotNull(channel, messenger.methodHandlers.get(channel));
        }
        assertNotNull(messenger.streamHandlers.get("voiz/audio/routes"));
        assertEquals(1, engine.executor.runs.size());
        Entrypoint entrypoint = engine.executor.runs.get(0);
        assertEquals("main", entrypoint.function);
        assertEquals(FlutterInjector.instance().loader.appInfo.bundlePath, entrypoint.bundlePath);

        // A second activity, built without the launch intent, gets the cached engine, and runs
        // stays at 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(engine, FlutterEngineCache.getInstance().cachedEngines.get("voiz"));
        assertEquals(1, engine.executor.runs.size());
    }
}
