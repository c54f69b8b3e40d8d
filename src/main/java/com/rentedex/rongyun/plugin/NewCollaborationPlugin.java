/*
 * Toolbar entry that supplies BaseH5Plugin with an icon, a title, app id "1" and a params object
 * whose createType is "freeColl". Launching is left to the base class.
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.rentedex.cmp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCollaborationPlugin extends BaseH5Plugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_new_collaboration);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(cn.sharesdk.R.string.share_item_new_coll);
    }

    @Override
    protected JSONObject getParams() {
        // NewTemplatePlugin uses the same app id and differs only by createType "template". If put
        // throws, the exception is printed and the object is returned without the key.
        JSONObject object = new JSONObject();

        try {
            object.put("createType", "freeColl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    protected String getAppId() {
        return "1";
    }

    /**
     * Empty, so no result from the launched page is processed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
