/*
 * Stand-in for the Flutter engine's message reply: receives the answer to a message sent to Dart.
 */
package i2;

public interface c_2 {
    void o(Object reply);
}
