/*
 * Turns a reply into text for callers on the main thread. success reads the whole body where it is
 * called, then posts deliver, which subclasses may override to send the text elsewhere; error
 * posts onError. A body that fails to read goes to error as the -1001 object built by bodyError,
 * which the sibling handlers use as well.
 */
package com.rentedex.cmp.lib_http.handler;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.lib_http.R;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Hands the reply body as text, or the error object, to the main thread.
 */
public abstract class CMPStringHttpResponseHandler extends CMPBaseHttpResponseHandler {
    /**
     * Shared by the other handlers in this package to reach the main thread.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public CMPStringHttpResponseHandler() {
        super(true);
    }

    public CMPStringHttpResponseHandler(boolean grepUrl) {
        super(grepUrl);
    }

    public abstract void onSuccess(String response);

    public abstract void onError(JSONObject error);

    @Override
    public void success(Response response) {
        String body;
        try {
            body = response.body().string();
        } catch (Exception e) {
            error(bodyError(response, e));
            return;
        }
        // The body is read before posting, so the main thread only receives the finished string.
        MAIN.post(() -> deliver(body));
    }

    void deliver(String body) {
        onSuccess(body);
    }

    @Override
    public void error(JSONObject obj) {
        MAIN.post(() -> onError(obj));
    }

    /**
     * A 2xx reply whose body breaks off counts as a server error (-1001).
     */
    static JSONObject bodyError(Response response, Exception e) {
        // A request sent without a tag is reported as "def".
        Object tag = response.request().tag();
        return CMPToJsErrorEntityUtile.creatError(tag == null ? "def" : tag.toString(), -1001,
                ResourcesUtile.getStringByResourcesId(R.string.common_service_error), e.toString());
    }
}
