/*
 * Stand-in for the Flutter engine's key event channel, of which only the response handler is used.
 */
package io.flutter.embedding.engine.systemchannels;

public final class KeyEventChannel {
    private KeyEventChannel() {
    }

    /** Told whether Dart handled a key. */
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
