/*
 * Stand-in for the Flutter engine's engine cache: engines stored by name for the whole process.
 */
package io.flutter.embedding.engine;

import java.util.HashMap;

import runtime.Engine;

public final class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    public final HashMap<String, Engine> cachedEngines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }
}
