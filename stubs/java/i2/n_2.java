/*
 * Stand-in for the Flutter engine's method call handler.
 */
package i2;

import channel.MethodInvocation;

import reply.ResultSink;

public interface n_2 {
    void onMethodCall(MethodInvocation call, ResultSink result);
}
