/*
 * Stand-in for the Flutter engine's method result: how a handler answers Dart's call.
 */
package reply;

public interface ResultSink {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
