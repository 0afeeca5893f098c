/*
 * Stand-in for the Flutter engine's binary messenger (the engine's Java embedding is not served
 * here). It keeps the method and stream handlers that the app sets on each channel name. There is
 * no Dart here: the start example and the tests play Dart's side through call, listen, cancel and
 * received.
 */
package io.flutter.plugin.common;

import channel.MethodInvocation;
import channel.NamedChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import reply.ResultSink;

import stream.StreamChannel;

public final class BinaryMessenger {
    public final Map<String, NamedChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, StreamChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** What the app invoked on Dart, by channel name, in order. */
    public final Map<String, List<MethodInvocation>> received = new HashMap<>();

    /** Dart calls a method on a channel; the handler's answer comes back. */
    public Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        methodHandlers.get(channel).onMethodCall(new MethodInvocation(method, arguments), answer);
        return answer;
    }

    /** Dart listens to an event channel; each event the app emits is added to the list returned. */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        streamHandlers.get(channel).onListen(events::add);
        return events;
    }

    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel();
    }

    /** A method call's answer, as Dart would receive it. */
    public static final class Answer implements ResultSink {
        public boolean success;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object value) {
            success = true;
            this.value = value;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
