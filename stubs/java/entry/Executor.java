/*
 * Stand-in for the Flutter engine's Dart executor. No Dart VM runs here: run() records what it was
 * asked to run.
 */
package entry;

import io.flutter.plugin.platform.d_2;

import java.util.ArrayList;
import java.util.List;

public final class Executor {
    public final d_2 messenger;

    /** Every entrypoint that run() was given, in order. */
    public final List<Entrypoint> runs = new ArrayList<>();

    public Executor(d_2 messenger) {
        this.messenger = messenger;
    }

    public void run(Entrypoint entrypoint, List<String> arguments) {
        runs.add(entrypoint);
    }
}
