/*
 * Stand-in for the Flutter engine's injector: it holds the loader that every engine of the process
 * shares.
 */
package io.flutter;

import shared.EngineLoader;

public final class FlutterInjector {
    private static FlutterInjector instance;

    public final EngineLoader loader = new EngineLoader();

    public static synchronized FlutterInjector instance() {
        if (instance == null) {
            instance = new FlutterInjector();
        }
        return instance;
    }
}
