package bridge;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import app.braveza.mobile.CallAudio;

import java.util.Set;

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
        Set set = CallAudio.wiredKinds;
        i2.g_2 sink = callAudio.listener;
        if (sink != null) {
            sink.a(callAudio.getDeviceList());
        }
    }
}
