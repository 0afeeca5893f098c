/*
 * Serves "create" and "release" on the voiz/video channel, keeping a SurfaceProducer for each
 * texture id. Each producer's surface is passed to native code under its id, and native code
 * receives null when the texture is released. updateSurface passes a new surface for an id
 * straight to native code.
 */
package app.braveza.mobile;

import android.view.Surface;

import bridge.NativeHandler;
import bridge.VideoTextureEntry;

import channel.MethodInvocation;
import channel.NamedChannel;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;

import reply.ResultSink;

import runtime.Engine;

/** Video textures backed by SurfaceProducers; each producer's surface is handed to native code. */
public final class VideoTextures {
    public final FlutterRenderer textureRegistry;
    public final HashMap<Long, TextureRegistry.SurfaceProducer> producers;

    public VideoTextures(Engine engine) {
        textureRegistry = engine.renderer;
        producers = new HashMap<>();
        new NamedChannel(engine.executor.messenger, "voiz/video").setHandler(new NativeHandler(2, this));
    }

    public static void onMethodCall(VideoTextures textures, MethodInvocation call, ResultSink result) {
        HashMap<Long, TextureRegistry.SurfaceProducer> producers = textures.producers;
        String method = call.method;
        if (method.equals("create")) {
            // The producer's id is the texture id that Dart uses and later sends back to release
            // it.
            TextureRegistry.SurfaceProducer producer = textures.textureRegistry.createSurfaceProducer(1);
            long id = producer.id();
            // The callback is attached before native code gets the surface, so later surface
            // changes for this id are not missed.
            producer.setCallback(new VideoTextureEntry(textures, id, producer));
            producers.put(id, producer);
            textures.nativeSurface(id, producer.getSurface());
            result.success(id);
            return;
        }
        if (method.equals("release")) {
            // The argument must be a number; any other type throws here.
            long id = ((Number) call.arguments).longValue();
            TextureRegistry.SurfaceProducer producer = producers.remove(Long.valueOf(id));
            if (producer != null) {
                // Native code is told to drop the surface before the producer is released, so it
                // never draws into a released surface. An unknown id changes nothing but still
                // reports success.
                textures.nativeSurface(id, null);
                producer.release();
            }
            result.success(null);
            return;
        }
        // Any other method name is answered as not implemented.
        result.notImplemented();
    }

    public static final void updateSurface(VideoTextures textures, long textureId, Surface surface) {
        textures.nativeSurface(textureId, surface);
    }

    private final native void nativeSurface(long textureId, Surface surface);
}
