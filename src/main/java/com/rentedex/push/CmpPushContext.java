package com.rentedex.push;

import android.content.Context;

import java.util.Map;

/**
 * The app's hooks into push handling, registered with {@link CmpPushManager#registerPushContext}.
 */
public abstract class CmpPushContext {

    /** Whether a pushed message may be shown; param holds the message's options. */
    public abstract boolean needSendNotifacation(Context context, Map<String, Object> param);

    /** Whether the app icon's unread number should follow the push. */
    public abstract boolean needUpdateBadger(Context context);

    public abstract int getUnreadMessageCount();

    /** The package whose launcher a tapped notification opens. */
    public abstract String getPackageName();
}
