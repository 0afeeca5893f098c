/*
 * Handles a call-service method call whose argument is a channel name or null. A name marks
 * CallAudio active and then refreshes or starts CallService; null marks it inactive and stops the
 * service. The reply is always success with null.
 */
package bridge;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.braveza.mobile.CallAudio;
import app.braveza.mobile.CallService;

import channel.MethodInvocation;
import channel.NamedChannel;

import reply.ResultSink;

/*
 * Starts, updates or stops the foreground call service.
 */
public final class CallServiceHandler implements NamedChannel.MethodCallHandler {
    public final Context context;
    public final CallAudio audio;

    public CallServiceHandler(CallAudio callAudio, Context context) {
        this.audio = callAudio;
        this.context = context;
    }

    @Override
    public final void onMethodCall(MethodInvocation methodCall, ResultSink result) {
        methodCall.getClass();
        String channel = (String) methodCall.arguments;
        boolean active = channel != null;
        // setActive runs before the service is touched, so the audio state changes even if the
        // service start below fails.
        this.audio.setActive(active);
        Context context = this.context.getApplicationContext();
        context.getClass();
        // A non-null instance means the service is already running, so its notification with id 1
        // is replaced rather than the service being started again.
        CallService service = CallService.instance;
        if (channel == null) {
            context.stopService(new Intent(context, CallService.class));
        } else if (service != null) {
            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            notificationManager.notify(1, service.buildNotification(channel));
        } else {
            try {
                context.startForegroundService(new Intent(context, CallService.class).putExtra("channel", channel));
            } catch (IllegalStateException e) {
                Log.w("voiz", "the call can't go on in the background: " + e);
            }
        }
        result.success(null);
    }
}
