/*
 * Stand-in for the Flutter engine's texture registry types.
 */
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    /** A texture that native code draws into through a Surface. */
    interface SurfaceProducer {
        long id();

        void setCallback(Callback callback);

        Surface getSurface();

        void release();

        /** Told when the producer's surface is new; the one handed out before is no longer drawn. */
        interface Callback {
            void onSurfaceAvailable();
        }
    }
}
