// Stand-in for the Umeng page analytics (com.umeng.analytics.MobclickAgent). The analytics service
// is a server that isn't here: the stand-in only keeps how pages would be collected.
package com.umeng.analytics;

public class MobclickAgent {
    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public enum PageMode {
        AUTO
    }
}
