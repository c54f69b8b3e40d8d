/*
 * Toolbar entry that feeds BaseH5Plugin an icon, a title, app id "1" and a params object with
 * createType "template".
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.rentedex.cmp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTemplatePlugin extends BaseH5Plugin {


    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_new_template);
    }

    @Override
    protected JSONObject getParams() {
        // Shares its app id with NewCollaborationPlugin; the createType value is what tells the
        // two entries apart. A JSONException from put is only printed, leaving the object empty.
        JSONObject object = new JSONObject();

        try {
            object.put("createType", "template");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.form);
    }

    @Override
    protected String getAppId() {
        return "1";
    }

    /**
     * Left empty, so whatever the page returns is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
