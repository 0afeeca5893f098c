/*
 * Ties one texture id to its Flutter SurfaceProducer, so that a fresh surface from the producer
 * reaches VideoTextures under that id.
 */
package bridge;

import app.braveza.mobile.VideoTextures;

import io.flutter.view.TextureRegistry;

public final class VideoTextureEntry implements TextureRegistry.SurfaceProducer.Callback {
    public final VideoTextures textures;
    public final long id;
    public final TextureRegistry.SurfaceProducer surfaceProducer;


    public VideoTextureEntry(VideoTextures videoTextures, long id, TextureRegistry.SurfaceProducer surfaceProducer) {
        this.textures = videoTextures;
        this.id = id;
        this.surfaceProducer = surfaceProducer;
    }

    /** The producer's surface is new: native code gets it under the same texture id. */
    @Override
    public final void onSurfaceAvailable() {
        // getSurface is read when the callback fires, so the newest surface is the one passed on.
        VideoTextures.updateSurface(textures, id, surfaceProducer.getSurface());
    }
}
