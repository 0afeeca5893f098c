package bridge;

import android.media.AudioManager;

import app.braveza.mobile.CallAudio;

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
        CallAudio callAudio = this.audio;

        // A transient loss marks the call interrupted. A gain restores MODE_IN_COMMUNICATION and
        // the device. Other changes are ignored.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                callAudio.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                callAudio.selectDevice();
                callAudio.setInterrupted(false);
            }
        } else {
            callAudio.setInterrupted(true);
        }
    }
}
