/*
 * Stand-in for the Flutter engine's method channel: a name on a messenger, with the app's handler
 * for Dart's calls and the app's own calls to Dart.
 */
package channel;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;

import reply.ResultSink;

public final class NamedChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public NamedChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    /** Hands the call to Dart's side; no Dart answers here, so the callback is not called. */
    public void invoke(String method, Object arguments, ResultSink callback) {
        messenger.received.computeIfAbsent(name, key -> new ArrayList<>()).add(new MethodInvocation(method, arguments));
    }

    /** Answers Dart's calls on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodInvocation call, ResultSink result);
    }
}
