package bridge;

import android.media.AudioManager;

import app.braveza.mobile.CallAudio;

import java.util.Set;

/*
 * Handles audio focus changes for the call.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final CallAudio audio;

    public AudioFocusListener(CallAudio callAudio) {
        this.audio = callAudio;
    }


    @Override
    public final void onAudioFocusChange(int focusChange) {
        Set set = CallAudio.wiredKinds;
        CallAudio callAudio = this.audio;

        // -2 (transient loss) marks the call interrupted. 1 (gain) restores MODE_IN_COMMUNICATION
        // and the device. Other changes are ignored.
        if (focusChange != -2) {
            if (focusChange == 1) {
                callAudio.audioManager.setMode(3);
                callAudio.selectDevice();
                callAudio.setInterrupted(false);
            }
        } else {
            callAudio.setInterrupted(true);
        }
    }
}
