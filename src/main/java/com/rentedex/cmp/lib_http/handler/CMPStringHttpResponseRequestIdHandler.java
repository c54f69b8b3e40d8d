/*
 * Reads a reply's body as text and posts it to the main thread with the request's tag as its id,
 * or posts the error object; a body that fails to read becomes bodyError's -1001 object through
 * error.
 */
package com.rentedex.cmp.lib_http.handler;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Like CMPStringHttpResponseHandler, with the request's tag handed on beside the body.
 */
public abstract class CMPStringHttpResponseRequestIdHandler extends CMPBaseHttpResponseHandler {

    public CMPStringHttpResponseRequestIdHandler() {
        super(true);
    }

    public CMPStringHttpResponseRequestIdHandler(boolean grepUrl, boolean error401) {
        super(grepUrl, error401);
    }

    public abstract void onSuccess(String response, String requestId);

    public abstract void onError(JSONObject error);

    @Override
    public void success(Response response) {
        // The id is taken from the request before the body is read; without a tag it is "def", the
        // same fallback bodyError uses.
        Object tag = response.request().tag();
        String requestId = tag == null ? "def" : tag.toString();
        String body;
        try {
            body = response.body().string();
        } catch (Exception e) {
            error(CMPStringHttpResponseHandler.bodyError(response, e));
            return;
        }
        CMPStringHttpResponseHandler.MAIN.post(() -> onSuccess(body, requestId));
    }

    @Override
    public void error(JSONObject obj) {
        CMPStringHttpResponseHandler.MAIN.post(() -> onError(obj));
    }
}
