/*
 * Stand-in for the Flutter engine's message channel, of which only the reply type is used.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    private BasicMessageChannel() {
    }

    /** Receives the answer to a message sent to Dart. */
    public interface Reply {
        void reply(Object reply);
    }
}
