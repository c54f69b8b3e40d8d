// Stand-in for RongCloud push's event listener (io.rong.push.PushEventListener): the app's handler
// of device tokens and arriving notification messages.
package io.rong.push;

import android.content.Context;

import io.rong.push.notification.PushNotificationMessage;

public interface PushEventListener {
    void onTokenReceived(PushType type, String token);

    /** Returns true when the app has handled (shown or dropped) the message. */
    boolean onNotificationMessageArrived(Context context, PushType type, PushNotificationMessage message);
}
