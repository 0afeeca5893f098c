/*
 * Stand-in for parts of two libraries (not served here): a check that a float is finite, and the
 * callback that an emoji-metadata loader tells how its load went.
 */
package a;

public abstract class a_2 {
    /** Returns the value; throws IllegalArgumentException for NaN or infinity. */
    public static float e(float value, String name) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException(name + " must be finite, not " + value);
        }
        return value;
    }

    public abstract void onFailed(Throwable error);
}
