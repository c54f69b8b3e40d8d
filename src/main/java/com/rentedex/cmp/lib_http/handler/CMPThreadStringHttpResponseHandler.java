package com.rentedex.cmp.lib_http.handler;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Hands the reply body as text, or the error object, on the thread that received the reply, for
 * callers that go on with more work off the main thread.
 */
public abstract class CMPThreadStringHttpResponseHandler extends CMPBaseHttpResponseHandler {

    public CMPThreadStringHttpResponseHandler() {
        super(true);
    }

    public CMPThreadStringHttpResponseHandler(boolean grepUrl, boolean error401) {
        super(grepUrl, error401);
    }

    public abstract void onSuccess(String response);

    public abstract void onError(JSONObject error);

    @Override
    public void success(Response response) {
        String body;
        try {
            body = response.body().string();
        } catch (Exception e) {
            error(CMPStringHttpResponseHandler.bodyError(response, e));
            return;
        }
        onSuccess(body);
    }

    @Override
    public void error(JSONObject obj) {
        onError(obj);
    }
}
