/*
 * Gives the Rong IM kit's delete action a label from the kit's delete string and an icon from the
 * app's drawables; the click behaviour is inherited unchanged from DeleteClickActions.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.rong.imkit.DeleteClickActions;
import io.rong.imkit.R;

/**
 * 删除
 */

public class DeleteClickAction extends DeleteClickActions implements ICMPMoreClickActions{
    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.delete);
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(com.rentedex.cmp.R.drawable.delete_click_action);
    }

}
