// Stand-in for the IM UI kit's notification entry (io.rong.imkit.RongNotificationManager): a
// message the app hands over is notified like one the kit received.
package io.rong.imkit;

import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imlib.model.Message;

public class RongNotificationManager {
    private static final RongNotificationManager instance = new RongNotificationManager();

    public static RongNotificationManager getInstance() {
        return instance;
    }

    public void onReceiveMessageFromApp(Message message) {
        if (RongContext.getInstance() != null) {
            MessageNotificationManager.getInstance().notifyIfNeed(RongContext.getInstance(), message, 0);
        }
    }
}
