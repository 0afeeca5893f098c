package collect;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Builds sets that keep their elements in the order given. */
public final class Sets {
    private Sets() {
    }

    public static Set<String> setOf(String[] elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}
