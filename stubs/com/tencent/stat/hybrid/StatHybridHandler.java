// Stand-in for Tencent's analytics hybrid bridge (com.tencent.stat.hybrid.StatHybridHandler). The
// analytics service is a server that isn't here: nothing is reported.
package com.tencent.stat.hybrid;

import android.content.Context;

public class StatHybridHandler {
    public static void init(Context context) {
    }
}
