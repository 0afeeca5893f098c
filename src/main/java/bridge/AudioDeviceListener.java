/*
 * Keeps CallAudio's chosen communication device in step with devices being plugged in and out. An
 * added wired output becomes the choice, and removing the chosen device clears it. After every add
 * or remove event, selectDevice is called so the call's route follows the current choice.
 */
package bridge;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import app.braveza.mobile.CallAudio;

/*
 * Updates the call's communication device when audio devices are added or removed.
 */
public final class AudioDeviceListener extends AudioDeviceCallback {
    public final CallAudio audio;

    public AudioDeviceListener(CallAudio callAudio) {
        this.audio = callAudio;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        AudioDeviceInfo audioDeviceInfo = null;
        // getClass() on a null array throws NullPointerException before any state is touched.
        audioDeviceInfoArr.getClass();
        // take the last added sink of a wired kind
        for (int index = audioDeviceInfoArr.length - 1; index >= 0; index--) {
            AudioDeviceInfo candidate = audioDeviceInfoArr[index];
            if (CallAudio.wiredKinds.contains(shared.DeviceKinds.toKind(candidate)) && candidate.isSink()) {
                audioDeviceInfo = candidate;
                break;
            }
        }
        CallAudio callAudio = this.audio;
        // When none of the added devices is a wired sink, the earlier choice stays, but
        // selectDevice still runs.
        if (audioDeviceInfo != null) {
            callAudio.communicationDeviceId = Integer.valueOf(audioDeviceInfo.getId());
        }
        callAudio.selectDevice();
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
        audioDeviceInfoArr.getClass();
        for (AudioDeviceInfo device : audioDeviceInfoArr) {
            int id = device.getId();
            Integer chosenId = this.audio.communicationDeviceId;
            if (chosenId == null) {
                continue;
            } else if (id == chosenId.intValue()) {
                this.audio.communicationDeviceId = null;
                break;
            }
        }
        CallAudio callAudio = this.audio;
        callAudio.selectDevice();
    }
}
