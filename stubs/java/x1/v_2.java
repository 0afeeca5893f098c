/*
 * Stand-in for the Flutter engine's key event response handler: told whether Dart handled a key.
 */
package x1;

public interface v_2 {
    void a(boolean handled);
}
