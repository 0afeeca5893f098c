/*
 * Stand-in for the Flutter engine's event sink: sends one event to Dart's listener.
 */
package channel;

public interface EventEmitter {
    void emit(Object event);
}
