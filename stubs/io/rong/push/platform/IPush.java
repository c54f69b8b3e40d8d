// Stand-in for RongCloud push's channel processor (io.rong.push.platform.IPush): registers the
// device with one push channel.
package io.rong.push.platform;

import android.content.Context;

import io.rong.push.pushconfig.PushConfig;

public interface IPush {
    void register(Context context, PushConfig config);
}
