// Stand-in for the maker's Huawei push processor (io.rong.push.notification.M3HWPush): registers the
// device with the Huawei channel of the push stand-in, which hands the token to the app.
package io.rong.push.notification;

import android.content.Context;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class M3HWPush implements IPush {

    @Override
    public void register(Context context, PushConfig config) {
        RongPushClient.requestToken(context, PushType.HUAWEI);
    }

    /** Fetches the Huawei token again for the office server's registration. */
    public void actionV5(Context context) {
        register(context, RongPushClient.getPushConfig());
    }
}
