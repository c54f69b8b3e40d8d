package com.rentedex.cmp.common.utils;

/**
 * dp to pixels, as DisplayUtil does.
 */
public class DensityUtil {

    public static int dip2px(float dp) {
        return DisplayUtil.dip2px(dp);
    }
}
