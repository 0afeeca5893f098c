/*
 * Drives the app's audio routing through Robolectric's audio shadow and Dart's side of the
 * channels. Each test sets the phone's communication or output devices, starts the app and, where
 * needed, joins a call over "voiz/call". It then checks three things: the route list answered on
 * "voiz/audio", the lists sent on "voiz/audio/routes", and the device the AudioManager routes to.
 * Devices are added and removed through the shadow with its notify flag set, so the app hears of
 * them while the call runs.
 */
package app.braveza.mobile;

import static android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
import static android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
import static android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
import static android.media.AudioDeviceInfo.TYPE_HDMI;
import static android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallAudioTest {
    private final AudioManager audioManager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    /**
     * The shadow wraps the same AudioManager the app gets, so devices set here are what the app
     * sees, and the asserts read the app's routing back through audioManager.
     */
    private final ShadowAudioManager phone = shadowOf(audioManager);
    /**
     * Ids 1, 2, 7 and 9 come back as "id" in the route maps; names show only for wired and
     * bluetooth kinds, so "E" and "S" never appear.
     */
    private final AudioDeviceInfo earpiece = Devices.device(TYPE_BUILTIN_EARPIECE, 1, "E");
    private final AudioDeviceInfo speaker = Devices.device(TYPE_BUILTIN_SPEAKER, 2, "S");
    private final AudioDeviceInfo wired = Devices.device(TYPE_WIRED_HEADSET, 7, "H1");
    private final AudioDeviceInfo bluetooth = Devices.device(TYPE_BLUETOOTH_SCO, 9, "BT");
    private BinaryMessenger dart;
    private List<Object> events;

    /** Starts the app on these communication devices, with Dart listening to route events. */
    private void start(AudioDeviceInfo... devices) {
        // The devices must be in place before the start, or the app's first view of the routes
        // would be empty.
        phone.setAvailableCommunicationDevices(Arrays.asList(devices));
        dart = App.dart();
        // Runs what the start posted to the main thread now, so none of it can land in the events
        // list later and upset the counts.
        shadowOf(Looper.getMainLooper()).idle();
        // A live list of what Dart receives on the stream; tests read its size or its last
        // element.
        events = dart.listen("voiz/audio/routes");
    }

    private String routes() {
        // String.valueOf gives the List and Map toString form the expectations are written in, or
        // "null" when there is no value.
        return String.valueOf(dart.call("voiz/audio", "routes", null).value);
    }

    private void call(String channel) {
        // A channel name joins a call; null ends it.
        dart.call("voiz/call", "set", channel);
    }

    @Test
    public void routesListKnownDevicesWithNamesForWiredAndBluetooth() {
        // HDMI has no kind, so four devices give three routes, all inactive because no call is
        // running yet.
        start(earpiece, speaker, Devices.device(TYPE_HDMI, 5, "TV"), wired);

        assertEquals("[{id=1, kind=earpiece, name=, active=false}, {id=2, kind=speaker, name=, active=false},"
                + " {id=7, kind=wired, name=H1, active=false}]", routes());
    }

    @Test
    public void setRouteDuringACallRoutesThereAndSendsTheList() {
        start(speaker, wired);
        call("General");
        // Joining with a speaker and a wired headset routes to the headset.
        assertEquals(wired, audioManager.getCommunicationDevice());

        // setRoute takes a device id; 2 is the speaker.
        assertTrue(dart.call("voiz/audio", "setRoute", 2).success);

        assertEquals(speaker, audioManager.getCommunicationDevice());
        // The newest event is the list after the switch, with the speaker now active.
        assertEquals("[{id=2, kind=speaker, name=, active=true}, {id=7, kind=wired, name=H1, active=false}]",
                String.valueOf(events.get(events.size() - 1)));
        BinaryMessenger.Answer meter = dart.call("voiz/audio", "meter", null);
        assertTrue(meter.success);
        assertNull(meter.value);
        // An unknown method is answered as not implemented rather than as an error.
        assertTrue(dart.call("voiz/audio", "volume", null).notImplemented);
    }

    @Test
    public void routeEventsReachDartOnlyWhileItListens() {
        start(speaker);
        phone.addAvailableCommunicationDevice(wired, true);
        // Adding a headset while Dart listens sends exactly one list.
        assertEquals(1, events.size());

        dart.cancel("voiz/audio/routes");
        phone.removeAvailableCommunicationDevice(wired, true);
        // After the cancel, the removal sends nothing, so the count stays at 1.
        assertEquals(1, events.size());
    }

    @Test
    public void anAddedHeadsetIsChosenAndRemovingItFallsBackByPriority() {
        start(speaker, bluetooth);
        call("General");
        // Joining prefers bluetooth over the speaker.
        assertEquals(bluetooth, audioManager.getCommunicationDevice());

        phone.addAvailableCommunicationDevice(wired, true);
        assertEquals(wired, audioManager.getCommunicationDevice());

        phone.removeAvailableCommunicationDevice(wired, true);
        assertEquals(bluetooth, audioManager.getCommunicationDevice());
    }

    @Test
    public void aGoneChoiceFallsToLastBluetoothThenLastWiredThenFirstSpeakerButNeverEarpiece() {
        AudioDeviceInfo wired2 = Devices.device(TYPE_WIRED_HEADSET, 8, "H2");
        AudioDeviceInfo bluetooth2 = Devices.device(TYPE_BLUETOOTH_SCO, 10, "BT2");
        AudioDeviceInfo speaker2 = Devices.device(TYPE_BUILTIN_SPEAKER, 3, "S2");
        // The list order is earpiece, speaker, speaker2, bluetooth, wired, wired2, bluetooth2, and
        // the fallbacks below depend on it.
        start(earpiece, speaker, speaker2, bluetooth, wired, wired2, bluetooth2);
        call("General");

        // Id 99 names no device, so the choice falls back to the last bluetooth device in list
        // order, bluetooth2.
        dart.call("voiz/audio", "setRoute", 99);
        assertEquals(bluetooth2, audioManager.getCommunicationDevice());

        for (AudioDeviceInfo gone : new AudioDeviceInfo[]{bluetooth2, bluetooth}) {
            phone.removeAvailableCommunicationDevice(gone, true);
        }
        // With both bluetooth devices gone, the last wired device, wired2, is taken.
        assertEquals(wired2, audioManager.getCommunicationDevice());

        for (AudioDeviceInfo gone : new AudioDeviceInfo[]{wired2, wired}) {
            phone.removeAvailableCommunicationDevice(gone, true);
        }
        // With no wired devices left, the first speaker, id 2, is taken rather than speaker2.
        assertEquals(speaker, audioManager.getCommunicationDevice());

        phone.removeAvailableCommunicationDevice(speaker, true);
        assertEquals(speaker2, audioManager.getCommunicationDevice());
        // With the earpiece alone left, routing stays where it was.
        phone.removeAvailableCommunicationDevice(speaker2, true);
        assertEquals(speaker2, audioManager.getCommunicationDevice());
    }

    @Test
    public void aChangedCommunicationDeviceSendsTheList() {
        start(speaker);

        // Fires the system's communication-device callback; the idle then runs what it posted, so
        // the list is sent before events is read.
        phone.callOnCommunicationDeviceChangedListeners(speaker);
        shadowOf(Looper.getMainLooper()).idle();

        // A single list, sent once.
        assertEquals("[[{id=2, kind=speaker, name=, active=false}]]", events.toString());
    }

    @Test
    public void aTransientFocusLossInterruptsOnceAndRegainedFocusRestoresTheCall() {
        start(speaker);
        call("General");
        // The focus listener the app passed with its request when the call began.
        AudioManager.OnAudioFocusChangeListener focus = phone.getLastAudioFocusRequest().listener;

        // Two transient losses print only one interrupt.
        assertEquals("voiz_mobile: nativeInterrupted(true)\n", App.nativeLines(() -> {
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        }));
        // Undoes the mode and routing so the asserts after the gain can only pass if the app
        // restores both itself.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.clearCommunicationDevice();

        assertEquals("voiz_mobile: nativeInterrupted(false)\n",
                App.nativeLines(() -> focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertEquals(speaker, audioManager.getCommunicationDevice());
    }

    @Test
    public void beforeAndroid12RoutingUsesSpeakerphoneAndScoOnTheOutputList() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-12 path; the finally puts the real SDK_INT back for later tests in the
        // same process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            // This path reads the output device list, so the devices go there and not into the
            // communication list; the second headset has id 8 but the same name, "H1".
            phone.setOutputDevices(Arrays.asList(earpiece, speaker, wired, Devices.device(TYPE_WIRED_HEADSET, 8, "H1")));
            start();
            call("General");
            // The earpiece is dropped beside a wired device, and the second "H1" headset is the same.
            assertEquals("[{id=2, kind=speaker, name=, active=false}, {id=7, kind=wired, name=H1, active=true}]",
                    routes());
            // A wired route is active, so the speakerphone is off.
            assertFalse(audioManager.isSpeakerphoneOn());

            dart.call("voiz/audio", "setRoute", 2);
            // Choosing the speaker, id 2, turns on the speakerphone.
            assertTrue(audioManager.isSpeakerphoneOn());

            // A new bluetooth device replaces the speakerphone with SCO and becomes the active
            // route.
            phone.addOutputDevice(bluetooth, true);
            assertFalse(audioManager.isSpeakerphoneOn());
            assertTrue(audioManager.isBluetoothScoOn());
            assertTrue(routes().contains("{id=9, kind=bluetooth, name=BT, active=true}"));

            call(null);
            assertFalse(audioManager.isBluetoothScoOn());
            // Ending the call turns SCO off and leaves no route active.
            assertFalse(routes().contains("true"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
