package stream;

import app.braveza.mobile.CallAudio;

import channel.EventEmitter;

/*
 * Stream handler whose kind selects the payload: kind 5 carries the CallAudio of
 * "voiz/audio/routes", whose route lists go to Dart while it listens.
 */
public final class StreamCallbacks implements StreamChannel.StreamHandler {
    public final int kind;
    public final Object payload;

    public StreamCallbacks(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onListen(EventEmitter events) {
        ((CallAudio) payload).listener = events;
    }

    @Override
    public void onCancel() {
        ((CallAudio) payload).listener = null;
    }
}
