/*
 * Each time the communication device changes, pushes CallAudio's full device list to its event
 * listener.
 */
package bridge;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import app.braveza.mobile.CallAudio;

/*
 * Reports the current device list when the communication device changes.
 */
public final class CommDeviceListener implements AudioManager.OnCommunicationDeviceChangedListener {

    public final CallAudio audio;


    public CommDeviceListener(CallAudio callAudio) {
        this.audio = callAudio;
    }


    @Override
    public final void onCommunicationDeviceChanged(AudioDeviceInfo audioDeviceInfo) {
        CallAudio callAudio = this.audio;
        channel.EventEmitter sink = callAudio.listener;
        // With no listener set, the change is dropped; the changed device passed in is not read.
        if (sink != null) {
            sink.emit(callAudio.getDeviceList());
        }
    }
}
