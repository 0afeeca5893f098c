package app.braveza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import entry.Entrypoint;

import io.flutter.plugin.platform.d_2;
import io.flutter.plugin.platform.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import runtime.Engine;

import stream.StreamChannel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startBuildsOneWiredEngineAndRunsDartMain() {
        Engine engine = App.start();

        assertNotNull(engine);
        d_2 messenger = engine.executor.messenger;
        for (String channel : new String[]{"voiz/audio", "voiz/call", "voiz/video", "voiz/update"}) {
            assertNotNull(channel, messenger.methodHandlers.get(channel));
        }
        assertNotNull(messenger.streamHandlers.get("voiz/audio/routes"));
        assertEquals(1, engine.executor.runs.size());
        Entrypoint entrypoint = engine.executor.runs.get(0);
        assertEquals("main", entrypoint.function);
        assertEquals(StreamChannel.getDefault().loader.appInfo.bundlePath, entrypoint.bundlePath);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(engine, h.a().a.get("voiz"));
        assertEquals(1, engine.executor.runs.size());
    }
}
