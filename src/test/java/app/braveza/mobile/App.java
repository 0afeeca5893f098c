package app.braveza.mobile;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import runtime.Engine;

/** Starts the app as the launcher does, with nothing left over from an earlier test. */
final class App {
    private App() {
    }

    static Engine start() {
        FlutterEngineCache.getInstance().cachedEngines.clear();
        CallService.instance = null;
        Application phone = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class,
                phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName())).setup();
        return FlutterEngineCache.getInstance().cachedEngines.get("voiz");
    }

    /** What the native stand-in printed while the action ran. */
    static String nativeLines(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    /** Dart's side of the started app's channels. */
    static BinaryMessenger dart() {
        return start().executor.messenger;
    }
}
