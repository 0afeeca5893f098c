/*
 * Checks the "voiz/video" textures from Dart's side. create makes a producer, keeps it under the
 * id it returns, and passes its surface to native code, seen here as lines printed to System.err.
 * release passes null for that id and then drops the producer. Renewing surfaces passes each kept
 * producer's new surface under its id.
 */
package app.braveza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Surface;

import bridge.NativeHandler;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runtime.Engine;

@RunWith(RobolectricTestRunner.class)
public class VideoTexturesTest {
    private final Engine engine = App.start();
    private final BinaryMessenger dart = engine.executor.messenger;
    /**
     * The VideoTextures behind "voiz/video" is read off its handler so the printed surfaces can be
     * matched to its producers.
     */
    private final VideoTextures textures = (VideoTextures) ((NativeHandler) dart.methodHandlers.get("voiz/video")).payload;

    private long create() {
        // The id comes back as a Long.
        return (Long) dart.call("voiz/video", "create", null).value;
    }

    @Test
    public void createHandsEachNewProducersSurfaceToNativeCodeUnderItsId() {
        // An array lets the lambda hand both ids back.
        long[] ids = new long[2];
        String printed = App.nativeLines(() -> {
            ids[0] = create();
            ids[1] = create();
        });

        assertTrue(ids[0] != ids[1]);
        assertEquals("voiz_mobile: nativeSurface(" + ids[0] + ", " + textures.producers.get(ids[0]).getSurface() + ")\n"
                + "voiz_mobile: nativeSurface(" + ids[1] + ", " + textures.producers.get(ids[1]).getSurface() + ")\n", printed);
    }

    @Test
    public void releaseDropsTheSurfaceInNativeCodeThenReleasesTheProducer() {
        long id = create();
        long other = create();

        String printed = App.nativeLines(() -> assertTrue(dart.call("voiz/video", "release", id).success));
        // Exactly one line, with null for the released id.
        assertEquals("voiz_mobile: nativeSurface(" + id + ", null)\n", printed);
        assertFalse(textures.producers.containsKey(id));
        // The released producer gets no new surface; the other one does.
        printed = App.nativeLines(engine.renderer::renewSurfaces);
        assertEquals("voiz_mobile: nativeSurface(" + other + ", " + textures.producers.get(other).getSurface() + ")\n",
                printed);
        // An unknown method is answered as not implemented.
        assertTrue(dart.call("voiz/video", "resize", id).notImplemented);
    }

    @Test
    public void releasingAnUnknownIdChangesNothingAndSucceeds() {
        long id = create();

        // An id that was never created prints nothing and leaves the existing producer in place.
        String printed = App.nativeLines(() -> assertTrue(dart.call("voiz/video", "release", id + 100).success));

        assertEquals("", printed);
        assertTrue(textures.producers.containsKey(id));
    }

    @Test
    public void aProducersNewSurfaceReachesNativeCodeUnderItsId() {
        long id = create();
        long other = create();
        Surface old = textures.producers.get(id).getSurface();

        // Renewing gives every kept producer a new surface, and each is reported once under its
        // own id.
        String printed = App.nativeLines(engine.renderer::renewSurfaces);

        Surface renewed = textures.producers.get(id).getSurface();
        assertTrue(renewed != old);
        assertEquals("voiz_mobile: nativeSurface(" + id + ", " + renewed + ")\n"
                + "voiz_mobile: nativeSurface(" + other + ", " + textures.producers.get(other).getSurface() + ")\n", printed);
    }
}
