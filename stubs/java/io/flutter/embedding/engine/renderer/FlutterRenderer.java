/*
 * Stand-in for the Flutter engine's renderer, as a texture registry: it makes surface producers
 * with ids counting up, each with a real Surface. No frame is drawn here.
 */
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public final class FlutterRenderer {
    private final List<Producer> producers = new ArrayList<>();
    private long nextId;

    /** A new surface producer; the stand-in makes one kind only, whatever the type asked for. */
    public TextureRegistry.SurfaceProducer createSurfaceProducer(int type) {
        Producer producer = new Producer(nextId++);
        producers.add(producer);
        return producer;
    }

    /**
     * As the engine does when the app comes back to the foreground: every producer not released
     * gets a new surface, and its callback is told.
     */
    public void renewSurfaces() {
        for (Producer producer : producers) {
            producer.surface.release();
            producer.surface = newSurface();
            if (producer.callback != null) {
                producer.callback.onSurfaceAvailable();
            }
        }
    }

    private static Surface newSurface() {
        return new Surface(new SurfaceTexture(false));
    }

    private final class Producer implements TextureRegistry.SurfaceProducer {
        private final long id;
        private Surface surface = newSurface();
        private TextureRegistry.SurfaceProducer.Callback callback;

        Producer(long id) {
            this.id = id;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public void setCallback(TextureRegistry.SurfaceProducer.Callback callback) {
            this.callback = callback;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void release() {
            surface.release();
            producers.remove(this);
        }
    }
}
