/*
 * Builds the app's single engine once and stores it under "voiz", so later activities and the call
 * service reuse it. The native library and every platform channel are set up before Dart's main
 * runs.
 */
package app.braveza.mobile;

import activity.EngineActivity;

import android.content.Context;

import bridge.CallServiceHandler;
import bridge.UpdateHelper;

import channel.NamedChannel;

import entry.Entrypoint;
import entry.Executor;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;

import runtime.Engine;

import shared.EngineLoader;

public final class MainActivity extends EngineActivity {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    /** Returns the cached engine, or creates, wires up and caches a new one. */
    public final Engine provideEngine(EngineActivity activity) {
        // Reuse avoids loading native code and registering channels twice.
        Engine cached = FlutterEngineCache.getInstance().cachedEngines.get("voiz");
        if (cached != null) {
            return cached;
        }
        // The library must be loaded before nativeInit, whose code lives in it.
        System.loadLibrary("voiz_mobile");
        Context applicationContext = activity.getApplicationContext();
        nativeInit(applicationContext);
        Engine engine = new Engine(activity.getApplicationContext());
        Context audioContext = activity.getApplicationContext();
        Executor executor = engine.executor;
        BinaryMessenger messenger = executor.messenger;
        CallAudio audio = new CallAudio(audioContext, messenger);
        new NamedChannel(messenger, "voiz/call").setHandler(new CallServiceHandler(audio, activity));
        new VideoTextures(engine);
        new UpdateHelper(activity.getApplicationContext(), messenger);
        EngineLoader loader = FlutterInjector.instance().loader;
        // Running Dart before the loader is ready would fail, so this stops startup with an error
        // instead.
        if (!loader.initialized) {
            throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
        }
        String bundlePath = loader.appInfo.bundlePath;
        // Dart starts only after all handlers are registered, so its first channel calls find
        // them.
        executor.run(new Entrypoint(bundlePath, "main"), null);
        // Stored only after a successful start, so a failed startup is retried on the next call.
        FlutterEngineCache.getInstance().cachedEngines.put("voiz", engine);
        return engine;
    }

    private final native void nativeInit(Context context);
}
