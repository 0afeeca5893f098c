package app.braveza.mobile;

import android.media.AudioDeviceInfo;

import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Output devices (sinks) for Robolectric's audio shadow, each with its own id and product name. */
final class Devices {
    private Devices() {
    }

    static AudioDeviceInfo device(int type, int id, String name) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        ReflectionHelpers.setField(port, "mName", name);
        ReflectionHelpers.setField(port, "mRole", 2); // AudioPort.ROLE_SINK
        return device;
    }
}
