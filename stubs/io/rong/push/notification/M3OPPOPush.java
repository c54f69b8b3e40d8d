// Stand-in for the maker's OPPO push processor (io.rong.push.notification.M3OPPOPush): registers the
// device with the OPPO channel of the push stand-in, which hands the token to the app.
package io.rong.push.notification;

import android.content.Context;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.platform.IPush;
import io.rong.push.pushconfig.PushConfig;

public class M3OPPOPush implements IPush {

    @Override
    public void register(Context context, PushConfig config) {
        RongPushClient.requestToken(context, PushType.OPPO);
    }
}
