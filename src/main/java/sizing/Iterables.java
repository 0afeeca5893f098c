package sizing;

import java.util.Collection;

/** Sizes for presizing lists built from an Iterable. */
public final class Iterables {
    private Iterables() {
    }

    /** The size of a collection; 10 for any other iterable, whose size is unknown without a walk. */
    public static int sizeOf(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
