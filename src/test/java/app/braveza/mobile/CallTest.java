/*
 * Follows a call from Dart's "voiz/call" channel to the Android side. Joining sets communication
 * mode, requests transient focus for voice communication, routes to a device and starts
 * CallService with the channel name. Later calls update the running service's notification. Ending
 * abandons that focus, clears the routing, sends a new route list and stops the service. The other
 * tests start CallService directly to check its foreground notification, its service type with and
 * without the microphone permission, and its leave action, which reaches Dart only through the
 * cached engine.
 */
package app.braveza.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import bridge.NativeHandler;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = app.getSystemService(AudioManager.class);
    private final ShadowAudioManager phone = shadowOf(audioManager);

    private static CallService startService(Intent intent) {
        // Runs the service as the system would, onCreate then onStartCommand with flags 0 and
        // start id 1, and returns the instance for shadow queries.
        return Robolectric.buildService(CallService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void aCallStartsTheServiceUpdatesItsNotificationAndEnds() {
        AudioDeviceInfo speaker = Devices.device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, "S");
        phone.setAvailableCommunicationDevices(Arrays.asList(speaker));
        BinaryMessenger dart = App.dart();
        // The CallAudio behind "voiz/audio" is read off its handler so its state can be checked
        // after the call ends.
        CallAudio audio = (CallAudio) ((NativeHandler) dart.methodHandlers.get("voiz/audio")).payload;
        List<Object> events = dart.listen("voiz/audio/routes");

        BinaryMessenger.Answer answer = dart.call("voiz/call", "set", "General");
        assertTrue(answer.success);
        assertNull(answer.value);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        AudioFocusRequest focus = phone.getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, focus.getFocusGain());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, focus.getAudioAttributes().getUsage());
        assertEquals(speaker, audioManager.getCommunicationDevice());
        // The join asked for CallService to start, with the channel in the "channel" extra.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("General", started.getStringExtra("channel"));

        // Starting the service here makes the next set an update to the running service.
        startService(started);
        dart.call("voiz/call", "set", "Music");
        // Changing channels while the service runs requests no second start.
        assertNull(shadowOf(app).getNextStartedService());
        // The notification is updated in place under id 1.
        Notification updated = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Music", updated.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        dart.call("voiz/audio", "setRoute", 2);
        // Routing to the speaker first and then clearing events leaves only the list sent on
        // ending to check.
        events.clear();
        assertTrue(dart.call("voiz/call", "set", null).success);
        // The abandoned request is the very one made on joining.
        assertEquals(focus, phone.getLastAbandonedAudioFocusRequest());
        assertNull(audioManager.getCommunicationDevice());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertNull(audio.communicationDeviceId);
        // The list sent on ending shows no active route.
        assertEquals("[[{id=2, kind=speaker, name=, active=false}]]", events.toString());
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theServiceShowsTheCallInTheForeground() {
        App.start();
        // With RECORD_AUDIO granted, the service may also run with the microphone type.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        CallService service = startService(new Intent(app, CallService.class).putExtra("channel", "General"));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
                service.getForegroundServiceType());
        assertEquals("General", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body text and the leave button title are fixed strings.
        assertEquals("VOIZ · голосовой канал", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_voiz, notification.getSmallIcon().getResId());
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Выйти", notification.actions[0].title.toString());
        // Tapping the notification opens MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void withoutRecordAudioTheServiceIsMediaPlaybackAloneAndAMissingNameIsEmpty() {
        App.start();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);

        CallService service = startService(new Intent(app, CallService.class));

        // Without RECORD_AUDIO, only media playback remains.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.getForegroundServiceType());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // An intent without "channel" gives an empty title, not "null".
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void theLeaveButtonAsksDartToLeaveThroughTheCachedEngine() {
        BinaryMessenger dart = App.dart();
        CallService service = startService(new Intent(app, CallService.class).putExtra("channel", "General"));
        // The leave action's PendingIntent holds an intent for the service itself.
        Intent leave = shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();

        startService(leave);
        // Delivering it makes Dart receive "leave" on "voiz/call".
        assertEquals("leave", dart.received.get("voiz/call").get(0).method);

        FlutterEngineCache.getInstance().cachedEngines.clear();
        startService(leave);
        // With no cached engine, the leave sends nothing and does not fail, so Dart's count stays
        // at 1.
        assertEquals(1, dart.received.get("voiz/call").size());
    }
}
