/*
 * Stand-in for the Flutter engine's engine cache: engines stored by name for the whole process.
 */
package io.flutter.plugin.platform;

import java.util.HashMap;

public final class h {
    private static final h INSTANCE = new h();

    public final HashMap<String, Object> a = new HashMap<>();

    public static h a() {
        return INSTANCE;
    }
}
