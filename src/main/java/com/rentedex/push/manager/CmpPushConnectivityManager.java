/*
 * Every init method first sets the one shared listener and then starts a channel: Xiaomi, VIVO,
 * Meizu and Honor by requesting a token, Huawei and OPPO through their own push classes. The
 * listener files tokens with PushUtile and hands arriving messages to showNotification. That
 * method turns the JSON push data into options, asks PushUtile whether to show the message and
 * whether it sounds or vibrates, and builds a notification that relaunches the app with the raw
 * push data.
 */
package com.rentedex.push.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rentedex.push.CmpPushContext;
import com.rentedex.push.CmpPushManager;
import com.rentedex.push.utiles.DevTokenUtile;
import com.rentedex.push.utiles.PushUtile;

import io.rong.push.PushEventListener;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.M3HWPush;
import io.rong.push.notification.M3OPPOPush;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device with the phone maker's push channel and takes what the channel sends: each
 * device token is stored for the office server's registration, and each pushed message is shown
 * when the user's alert settings allow it. A tap opens the app with the message's options.
 */
public class CmpPushConnectivityManager {

    /**
     * Base of the notification channel ids; showNotification appends the sound and vibrate bits,
     * so the ids run from cmp_push0 to cmp_push3.
     */
    private static final String CHANNEL_ID = "cmp_push";
    /**
     * Next notification id, raised for every shown message; it is also the tap intent's request
     * code, so each notification keeps its own pending intent and does not replace an earlier
     * notification.
     */
    private static int notificationId = 1000;

    private static final PushEventListener PUSH_EVENT_LISTENER = new PushEventListener() {
        @Override
        public void onTokenReceived(PushType type, String token) {
            // Keyed by the push type's name, so each channel's token is kept apart.
            PushUtile.setPushToken(type.getName(), token);
        }

        @Override
        public boolean onNotificationMessageArrived(Context context, PushType type, PushNotificationMessage message) {
            showNotification(context.getApplicationContext(), message);
            return true;
        }
    };

    public static void initXiaoMi(Context context) {
        register(context, PushType.XIAOMI);
    }

    public static void initHuaWei(Context context) {
        RongPushClient.setPushEventListener(PUSH_EVENT_LISTENER);
        new M3HWPush().actionV5(context);
    }

    public static void initVIVO(Context context) {
        register(context, PushType.VIVO);
    }

    public static void initOppO(Context context) {
        RongPushClient.setPushEventListener(PUSH_EVENT_LISTENER);
        // OPPO needs its app key and secret, read from the manifest meta-data; a missing entry
        // passes null.
        new M3OPPOPush().register(context, new PushConfig.Builder()
                .enableOppoPush(DevTokenUtile.getOPPOAppKey(context), DevTokenUtile.getOPPOAppSecret(context))
                .build());
    }

    public static void initMeiZu(Context context) {
        register(context, PushType.MEIZU);
    }

    public static void initHonor(Context context) {
        register(context, PushType.HONOR);
    }

    /** Unregisters the device, so its tokens lapse and no more messages reach the app. */
    public static void stopPushWork(Context context) {
        RongPushClient.unregister(context);
    }

    private static void register(Context context, PushType type) {
        // The listener is set before the request so the token callback reaches it.
        RongPushClient.setPushEventListener(PUSH_EVENT_LISTENER);
        RongPushClient.requestToken(context, type);
    }

    private static void showNotification(Context context, PushNotificationMessage message) {
        Map<String, Object> options = new HashMap<>();
        // Empty or absent push data leaves the options empty, and needSendNotifacaton is then
        // asked with a null appId.
        if (!TextUtils.isEmpty(message.getPushData())) {
            Map<?, ?> data = new Gson().fromJson(message.getPushData(), Map.class);
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                // Keys are turned into strings because the raw Map may hold any key object; values
                // stay as Gson parsed them, so JSON numbers arrive as Double.
                options.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        Object appId = options.get("appId");
        if (!PushUtile.needSendNotifacaton(context, appId == null ? null : appId.toString(), options)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bit flags: DEFAULT_SOUND is 1 and DEFAULT_VIBRATE is 2, so sound on and vibrate off
        // gives 1 and channel cmp_push1, and both on give 3 and cmp_push3.
        int defaults = (PushUtile.needSoundNotifacaton(context) ? NotificationCompat.DEFAULT_SOUND : 0)
                | (PushUtile.needVibrateNotifacaton(context) ? NotificationCompat.DEFAULT_VIBRATE : 0);
        // From Android 8 the channel, not the notification, sounds and vibrates: one channel per setting.
        String channelId = CHANNEL_ID + defaults;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration((defaults & NotificationCompat.DEFAULT_VIBRATE) != 0);
            // Without sound the channel's sound is cleared, since a new channel otherwise plays
            // the default tone.
            if ((defaults & NotificationCompat.DEFAULT_SOUND) == 0) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }
        // An app without its own icon (icon id 0) falls back to the system chat icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getPushTitle())
                .setContentText(message.getPushContent())
                .setDefaults(defaults)
                .setAutoCancel(true);
        CmpPushContext pushContext = CmpPushManager.cmpPushContext;
        if (pushContext != null && pushContext.needUpdateBadger(context)) {
            builder.setNumber(pushContext.getUnreadMessageCount());
        }
        // Without a push context the launch intent is looked up for this app's own package.
        String packageName = pushContext != null ? pushContext.getPackageName() : context.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        int id = notificationId++;
        // If the package has no launchable activity the notification still shows, only with no tap
        // action.
        if (launch != null) {
            launch.putExtra("options", message.getPushData());
            // NEW_TASK lets the activity start from outside any existing activity task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }
}
