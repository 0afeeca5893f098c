/*
 * Stand-in for the Flutter engine's event channel: a name on a messenger with the app's stream
 * handler. Its default instance also stands in for the engine's injector, holding the loader.
 */
package stream;

import channel.EventEmitter;

import io.flutter.plugin.common.BinaryMessenger;

import shared.EngineLoader;

public final class StreamChannel {
    private static StreamChannel defaultChannel;

    /** Set on the default instance only: the loader that every engine of the process shares. */
    public EngineLoader loader;

    private final BinaryMessenger messenger;
    private final String name;

    public StreamChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public static synchronized StreamChannel getDefault() {
        if (defaultChannel == null) {
            defaultChannel = new StreamChannel(null, null);
            defaultChannel.loader = new EngineLoader();
        }
        return defaultChannel;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.streamHandlers.put(name, handler);
    }

    /** Told when Dart starts listening, with the emitter for its events, and when it stops. */
    public interface StreamHandler {
        void onListen(EventEmitter events);

        void onCancel();
    }
}
