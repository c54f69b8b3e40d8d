package com.rentedex.cmp.lib_http.handler;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Hands the reply body as bytes (an image, for instance), or the error object, to the main thread.
 */
public abstract class CMPImageResponseHandler extends CMPBaseHttpResponseHandler {

    public CMPImageResponseHandler() {
        super(true);
    }

    public abstract void onSuccess(byte[] result);

    public abstract void onError(JSONObject result);

    @Override
    public void success(Response response) {
        byte[] bytes;
        try {
            bytes = response.body().bytes();
        } catch (Exception e) {
            error(CMPStringHttpResponseHandler.bodyError(response, e));
            return;
        }
        CMPStringHttpResponseHandler.MAIN.post(() -> onSuccess(bytes));
    }

    @Override
    public void error(JSONObject obj) {
        CMPStringHttpResponseHandler.MAIN.post(() -> onError(obj));
    }
}
