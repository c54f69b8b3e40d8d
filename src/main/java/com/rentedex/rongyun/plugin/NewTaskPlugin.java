/*
 * Toolbar entry that gives BaseH5Plugin an icon, a title, app id "30" and source type "100". It is
 * the only plugin here that overrides getSourceType, and onActivityResult ignores results.
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.rentedex.cmp.R;

public class NewTaskPlugin extends BaseH5Plugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_new_task);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.newtask);
    }

    @Override
    protected String getAppId() {
        return "30";
    }

    @Override
    protected String getSourceType() {
        return "100";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
