/*
 * Stand-in for androidx.core's argument checks (not served here): a check that a float is finite.
 */
package androidx.core.util;

public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the value; throws IllegalArgumentException for NaN or infinity. */
    public static float checkArgumentFinite(float value, String name) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException(name + " must be finite, not " + value);
        }
        return value;
    }
}
