/*
 * Stand-in for the Flutter engine's Dart executor. No Dart VM runs here: run() records what it was
 * asked to run.
 */
package entry;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public final class Executor {
    public final BinaryMessenger messenger;

    /** Every entrypoint that run() was given, in order. */
    public final List<Entrypoint> runs = new ArrayList<>();

    public Executor(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public void run(Entrypoint entrypoint, List<String> arguments) {
        runs.add(entrypoint);
    }
}
