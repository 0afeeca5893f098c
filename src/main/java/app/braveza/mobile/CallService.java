/*
 * Keeps a call running as a foreground service with an ongoing notification. A start carrying a
 * "channel" extra shows that name as the title and enters the foreground. The notification's leave
 * button starts this service with the LEAVE action. That action asks Dart, through the engine
 * stored under "voiz", to leave the channel and leaves the foreground state as it is. instance is
 * set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
 */
package app.braveza.mobile;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import channel.NamedChannel;

import io.flutter.embedding.engine.FlutterEngineCache;

import lang.Equality;

import runtime.Engine;

/** Foreground-сервис звонка: показывает уведомление с кнопкой выхода из канала. */
public final class CallService extends Service {
    /** Запущенный экземпляр сервиса, null если сервис не создан. */
    public static CallService instance;

    public final Notification buildNotification(String channel) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel with an existing id does not duplicate it, so calling this on every
        // start is harmless. Low importance keeps the notification silent.
        notificationManager.createNotificationChannel(
                new NotificationChannel("call", "Голосовой канал", NotificationManager.IMPORTANCE_LOW));

        PendingIntent launch = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // The leave button targets this same service, so its tap arrives in onStartCommand with
        // the LEAVE action.
        PendingIntent leave = PendingIntent.getService(this, 1,
                new Intent(this, CallService.class).setAction("app.braveza.LEAVE"), PendingIntent.FLAG_IMMUTABLE);

        return new Notification.Builder(this, "call")
                .setSmallIcon(R.drawable.ic_stat_voiz)
                .setColor(-5701846)
                .setContentTitle(channel)
                .setContentText("VOIZ · голосовой канал")
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(launch)
                .addAction(new Notification.Action.Builder(null, "Выйти", leave).build())
                .build();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public final void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as a plain start with no channel name.
        if (Equality.areEqual(intent != null ? intent.getAction() : null, "app.braveza.LEAVE")) {
            // Кнопка «Выйти»: просим Dart покинуть канал.
            Engine engine = FlutterEngineCache.getInstance().cachedEngines.get("voiz");
            // With no stored engine the tap is ignored, since there is no Dart side to ask.
            if (engine != null) {
                new NamedChannel(engine.executor.messenger, "voiz/call").invoke("leave", null, null);
            }
            return START_NOT_STICKY;
        }

        String channel = intent != null ? intent.getStringExtra("channel") : null;
        // A missing extra gives an empty title rather than null.
        Notification notification = buildNotification(channel == null ? "" : channel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Тип microphone — только при наличии разрешения на запись.
            int type = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    : ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
            // The same notification id on every start replaces the shown notification instead of
            // adding another. START_NOT_STICKY keeps the system from recreating the service after
            // it is killed.
            startForeground(1, notification, type);
            return START_NOT_STICKY;
        }
        startForeground(1, notification);
        return START_NOT_STICKY;
    }
}
