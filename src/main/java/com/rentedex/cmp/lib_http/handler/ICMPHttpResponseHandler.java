package com.rentedex.cmp.lib_http.handler;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What OkHttpRequestUtil reports an asynchronous request to: a failure that left no reply, or the
 * reply, whatever its status.
 */
public interface ICMPHttpResponseHandler {
    void onFailure(Call call, Exception e);

    void onResponse(Response response);
}
