// Stand-in for RongCloud push's processor registry (io.rong.push.pushconfig.PushFactory): which
// processor registers the device with each channel.
package io.rong.push.pushconfig;

import io.rong.push.PushType;
import io.rong.push.platform.IPush;

import java.util.EnumMap;
import java.util.Map;

public class PushFactory {
    private static final Map<PushType, IPush> PROCESSORS = new EnumMap<>(PushType.class);

    public static synchronized void setPushProcessor(PushType type, IPush processor) {
        PROCESSORS.put(type, processor);
    }
}
