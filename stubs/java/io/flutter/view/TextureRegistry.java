/*
 * Stand-in for the Flutter engine's texture registry types.
 */
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    /** A texture that native code draws into through a Surface. */
    interface SurfaceProducer {
        long id();

        void setCallback(y_2 callback);

        Surface getSurface();

        void release();
    }
}
