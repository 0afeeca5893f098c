/*
 * Stand-in for the Flutter engine (its Java embedding is not served here): a Dart executor with its
 * messenger, and a renderer. Creating one initialises the loader, as the real engine does.
 */
package runtime;

import android.content.Context;

import entry.Executor;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.common.BinaryMessenger;

public final class Engine {
    public final Executor executor;
    public final FlutterRenderer renderer;

    public Engine(Context context) {
        FlutterInjector.instance().loader.startInitialization();
        executor = new Executor(new BinaryMessenger());
        renderer = new FlutterRenderer();
    }
}
