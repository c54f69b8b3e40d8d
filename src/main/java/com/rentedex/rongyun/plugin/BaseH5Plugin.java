package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.m3_base.entity.StackPageInfo;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat-input entry that opens an office app's H5 page for the current conversation: the app
 * access page gets the app id and, as parameters, the plugin's own parameters plus the
 * conversation ("targetId", "conversationType") and the source type.
 */
public abstract class BaseH5Plugin implements IPluginModule {
    /** The page that opens an app by its id. */
    static final String APP_ACCESS_URL = "http://cmp/v1.0.0/page/cmp-app-access.html";
    /** The kit's action for opening a web page (extras "url", "isH5", "pageInfo"). */
    static final String ACTION_WEBVIEW = "io.rong.imkit.intent.action.webview";

    protected abstract String getAppId();

    /** Extra parameters of the page; none by default. */
    protected JSONObject getParams() {
        return new JSONObject();
    }

    /** Where the page is opened from; "" by default. */
    protected String getSourceType() {
        return "";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Context context = currentFragment.getContext();
        JSONObject data = new JSONObject();
        try {
            JSONObject params = getParams();
            params.put("targetId", extension.getTargetId());
            params.put("conversationType", extension.getConversationType().getName());
            params.put("sourceType", getSourceType());
            data.put("appId", getAppId());
            data.put("from", "im");
            data.put("params", params);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(ACTION_WEBVIEW).setPackage(context.getPackageName());
        intent.putExtra("isH5", true);
        intent.putExtra("url", APP_ACCESS_URL);
        intent.putExtra("pageInfo", new StackPageInfo(APP_ACCESS_URL, data.toString(), "", true, true, true));
        currentFragment.startActivity(intent);
    }
}
