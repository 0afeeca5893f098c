/*
 * Stand-in for the Flutter engine's surface producer callback.
 */
package io.flutter.view;

public interface y_2 {
    /** The producer's surface is new; the one handed out before is no longer drawn. */
    void onSurfaceAvailable();
}
