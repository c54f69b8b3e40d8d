package com.rentedex.cmp.plugins.signature.utile;

import android.content.Context;

/** Converts between dp and pixels on the given context's screen. */
public class PxToDipUtile {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
