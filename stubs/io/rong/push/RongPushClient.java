// Stand-in for RongCloud push (io.rong.push.RongPushClient) with the phone makers' push channels.
// The push service is a server that isn't here: this stand-in hands out a device token for each
// channel (kept until the device unregisters) and takes the messages the server would push
// (deliverMessage), handing each to the app's PushEventListener; a message the app doesn't handle
// is posted as a notification that opens the app through RongBridgeActivity.
package io.rong.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import io.rong.push.common.PushCacheHelper;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.notification.RongBridgeActivity;
import io.rong.push.pushconfig.PushConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RongPushClient {
    private static final String PREFS = "rong_push";
    private static final String CHANNEL_ID = "rong_push";
    private static final String TAG = "rong_push";

    private static PushConfig pushConfig = new PushConfig.Builder().build();
    private static PushEventListener eventListener;
    private static final List<Integer> postedIds = new ArrayList<>();
    private static int nextId = 1;

    public static synchronized void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static synchronized PushConfig getPushConfig() {
        return pushConfig;
    }

    public static synchronized void setPushEventListener(PushEventListener listener) {
        eventListener = listener;
    }

    private static synchronized PushEventListener getPushEventListener() {
        return eventListener;
    }

    /** Registers the device with a channel; its token reaches the listener on the main thread. */
    public static void requestToken(Context context, final PushType type) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "token_" + type.getName();
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        final String finalToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PushEventListener listener = getPushEventListener();
                if (listener != null) {
                    listener.onTokenReceived(type, finalToken);
                }
            }
        });
    }

    /** Unregisters the device from every channel: its tokens lapse and the app hears no more messages. */
    public static void unregister(Context context) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        setPushEventListener(null);
    }

    /** A message the server pushes to this device over the given channel. */
    public static void deliverMessage(Context context, PushType type, PushNotificationMessage message) {
        PushEventListener listener = getPushEventListener();
        if (listener != null && listener.onNotificationMessageArrived(context, type, message)) {
            return;
        }
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (RongPushClient.class) {
            id = nextId++;
            postedIds.add(id);
        }
        Intent intent = new Intent(app, RongBridgeActivity.class);
        intent.putExtra(RongBridgeActivity.EXTRA_DATA, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(app, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String content = PushCacheHelper.getInstance().getPushContentShowStatus(app)
                ? message.getPushContent() : "你收到了一条新消息";
        manager.notify(TAG, id, new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getPushTitle())
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }

    /** Removes the notifications this push client posted. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (RongPushClient.class) {
            for (int id : postedIds) {
                manager.cancel(TAG, id);
            }
            postedIds.clear();
        }
    }
}
