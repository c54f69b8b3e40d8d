// Stand-in for the IM UI kit's notifier (io.rong.imkit.notification.MessageNotificationManager):
// puts a received message in the status bar, unless its conversation is muted; a tap opens the
// conversation.
package io.rong.imkit.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class MessageNotificationManager {
    private static final String CHANNEL_ID = "rc_notification_id";
    private static final MessageNotificationManager instance = new MessageNotificationManager();

    public static MessageNotificationManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void notifyIfNeed(final Context context, final Message message, int left) {
        RongIMClient.getInstance().getConversationNotificationStatus(message.getConversationType(), message.getTargetId(),
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        RongContext rongContext = RongContext.getInstance();
                        Conversation.ConversationNotificationStatus cached = rongContext == null ? null
                                : rongContext.getConversationNotifyStatusFromCache(ConversationKey.obtain(message.getTargetId(), message.getConversationType()));
                        java.util.Calendar now = java.util.Calendar.getInstance();
                        int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
                        if ((cached != null ? cached : status) == Conversation.ConversationNotificationStatus.NOTIFY
                                && !RongIMClient.getInstance().isInQuietHours(minute)) {
                            // This stub posts a status-bar notification even while the app is in
                            // the foreground, unlike the kit's notifier, which posts only while
                            // the app is in the background and otherwise just plays a sound or
                            // vibrates.
                            show(context, message);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void show(Context context, Message message) {
        CharSequence text = message.getObjectName();
        RongContext rongContext = RongContext.getInstance();
        IContainerItemProvider.MessageProvider provider = rongContext == null || message.getContent() == null ? null
                : rongContext.getMessageTemplate(message.getContent().getClass());
        if (provider != null) {
            Spannable summary = provider.getContentSummary(context, message.getContent());
            if (summary != null) {
                text = summary;
            }
        }
        UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        String title = sender != null && sender.getName() != null ? sender.getName() : message.getSenderUserId();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(message.getConversationType().getName()).appendQueryParameter("targetId", message.getTargetId())
                .appendQueryParameter("title", title).appendQueryParameter("push", "true").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(context, message.getMessageId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setAutoCancel(true).setContentIntent(pending);
        manager.notify(message.getTargetId().hashCode(), builder.build());
    }
}
