/*
 * Toolbar entry that gives BaseH5Plugin an icon, a title and app id "6". With no getParams
 * override, the base class's default parameters apply, and results are ignored.
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.rentedex.cmp.R;

public class NewMeetingPlugin extends BaseH5Plugin {


    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_new_meeting);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.newmeeting);
    }

    @Override
    protected String getAppId() {
        return "6";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
