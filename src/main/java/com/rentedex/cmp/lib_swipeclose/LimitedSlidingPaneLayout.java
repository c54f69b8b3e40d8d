package com.rentedex.cmp.lib_swipeclose;

/**
 * Whether a swipe from the screen's edge may close it, as the server allows
 * ("interactivePopGesture"); screens that allow it still decide for themselves.
 */
public class LimitedSlidingPaneLayout {
    private static volatile boolean localTouchAble = true;

    public static void setLocalTouchAble(boolean touchAble) {
        localTouchAble = touchAble;
    }

    public static boolean isLocalTouchAble() {
        return localTouchAble;
    }
}
