/*
 * Stand-in for the Flutter engine's activity (the engine's Java embedding is not served here): an
 * Activity that, when created, gets its engine from provideEngine.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

import runtime.Engine;

public abstract class EngineActivity extends Activity {
    public abstract Engine provideEngine(EngineActivity activity);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provideEngine(this);
    }
}
