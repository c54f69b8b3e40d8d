// Stand-in for RongCloud push's settings cache (io.rong.push.common.PushCacheHelper): whether a
// posted notification shows the message text.
package io.rong.push.common;

import android.content.Context;

public class PushCacheHelper {
    private static final String PREFS = "rong_push";
    private static final String KEY_SHOW_CONTENT = "push_content_show";
    private static final PushCacheHelper INSTANCE = new PushCacheHelper();

    public static PushCacheHelper getInstance() {
        return INSTANCE;
    }

    public void setPushContentShowStatus(Context context, boolean show) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOW_CONTENT, show).apply();
    }

    public boolean getPushContentShowStatus(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_CONTENT, true);
    }
}
