/*
 * Stand-in for the Flutter engine's event channel: a name on a messenger with the app's stream
 * handler.
 */
package stream;

import channel.EventEmitter;

import io.flutter.plugin.common.BinaryMessenger;

public final class StreamChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public StreamChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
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
