/*
 * Builds and sends the app's HTTP requests: each public method funnels into build, which merges
 * HeaderUtile's headers with the caller's and picks the body's media type, then into either
 * execute, which blocks for the Response, or enqueue, which hands the outcome to an
 * ICMPHttpResponseHandler. A null body means GET, and any other body, empty included, means POST.
 * Each send takes its client from OkHttpUtil.getClient with its redirect and timeout settings;
 * refreshIgnore drops the held client so the next one is built again.
 */
package com.rentedex.cmp.lib_http.utile;

import com.rentedex.cmp.common.utils.HttpsHelper;
import com.rentedex.cmp.lib_http.OkHttpUtil;
import com.rentedex.cmp.lib_http.handler.ICMPHttpResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * GET and POST to the server, asynchronously through a handler or synchronously. Every request
 * carries HeaderUtile's headers (with the session unless told otherwise) and the caller's; a
 * tag, when given, goes back to the handler as the request id. A timeout that is not positive
 * means the default.
 */
public class OkHttpRequestUtil {
    /**
     * Media type of a POST body when neither the caller nor the merged headers name one.
     */
    private static final String JSON = "application/json;charset=utf-8";

    public static void getAsync(String url, ICMPHttpResponseHandler handler) {
        getAsync(null, url, 0, null, handler);
    }

    public static void getAsync(String url, long timeout, Map<String, String> headers, ICMPHttpResponseHandler handler) {
        getAsync(null, url, timeout, headers, handler);
    }

    public static void getAsync(String tag, String url, long timeout, Map<String, String> headers, ICMPHttpResponseHandler handler) {
        // A null body makes build leave the request as a GET.
        enqueue(true, timeout, tag, url, null, null, headers, true, handler);
    }

    public static Response getSync(String url, long timeout) throws IOException {
        // The caller owns the returned Response and must close it; it comes back for any status,
        // not only 2xx, and getSyncString closes it through bodyOf.
        return execute(true, timeout, build(null, url, null, null, null, true));
    }

    public static String getSyncString(String url, long timeout) throws IOException {
        return bodyOf(getSync(url, timeout));
    }

    public static void postAsync(String url, String body, ICMPHttpResponseHandler handler) {
        postAsync(null, url, body, 0, null, null, true, handler);
    }

    public static void postAsync(String url, String body, long timeout, ICMPHttpResponseHandler handler) {
        postAsync(null, url, body, timeout, null, null, true, handler);
    }

    public static void postAsync(String tag, String url, String body, ICMPHttpResponseHandler handler) {
        postAsync(tag, url, body, 0, null, null, true, handler);
    }

    /** followRedirects: whether an HTTP redirect is followed to its target. */
    public static void postAsync(boolean followRedirects, String url, String body, long timeout, ICMPHttpResponseHandler handler) {
        // A null body is sent as an empty one, so the request still goes out as a POST.
        enqueue(followRedirects, timeout, null, url, body == null ? "" : body, null, null, true, handler);
    }

    public static void postAsync(String tag, String url, String body, long timeout, String contentType,
                                 Map<String, String> headers, ICMPHttpResponseHandler handler) {
        postAsync(tag, url, body, timeout, contentType, headers, true, handler);
    }

    /** addSession false leaves the session cookie out, so the server may open a new session. */
    public static void postAsync(String tag, String url, String body, long timeout, String contentType,
                                 Map<String, String> headers, boolean addSession, ICMPHttpResponseHandler handler) {
        enqueue(true, timeout, tag, url, body == null ? "" : body, contentType, headers, addSession, handler);
    }

    public static String postSyncString(String url, String body) throws IOException {
        return postSyncString(url, 0, body);
    }

    public static String postSyncString(String url, long timeout, String body) throws IOException {
        return bodyOf(postSyncResponse(true, url, body, timeout, null, null, true));
    }

    public static Response postSyncResponse(boolean followRedirects, String url, String body, long timeout,
                                            String contentType, Map<String, String> headers, boolean addSession) throws IOException {
        return execute(followRedirects, timeout, build(null, url, body == null ? "" : body, contentType, headers, addSession));
    }

    /** Cancels every queued and running request; their handlers hear -10086. */
    public static void cancelRequest() {
        OkHttpUtil.getClient(true, null, 0, true).dispatcher().cancelAll();
    }

    /** The next request builds the client anew, with the current certificate setting. */
    public static void refreshIgnore() {
        OkHttpUtil.clientt = null;
    }

    /** Stops ignoring certificates that a server check turned off, for the next requests. */
    public static void reSetIgnore() {
        HttpsHelper.checkSSL = true;
        // checkSSL is set before the client is dropped, so the rebuilt client is made with the
        // check on.
        refreshIgnore();
    }

    private static Request build(String tag, String url, String body, String contentType,
                                 Map<String, String> headers, boolean addSession) {
        // The caller's map is copied before HeaderUtile fills it, so the map passed in is left as
        // it was.
        Map<String, String> all = HeaderUtile.getHander(headers == null ? new HashMap<>() : new HashMap<>(headers), url, addSession);
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        // Content-Type is not set as a header but rides on the RequestBody's media type: the
        // contentType argument first, then a Content-Type from the merged headers, then JSON; e.g.
        // contentType null and headers {Content-Type: text/plain} send the body as text/plain,
        // while on a GET the value is dropped.
        String type = contentType;
        for (Map.Entry<String, String> header : all.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                if (type == null) {
                    type = header.getValue();
                }
            } else if (header.getValue() != null) {
                // header replaces an earlier value of the same name; headers whose value is null
                // are skipped.
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (body != null) {
            builder.post(RequestBody.create(MediaType.parse(type == null ? JSON : type), body));
        }
        return builder.build();
    }

    private static Response execute(boolean followRedirects, long timeout, Request request) throws IOException {
        // Blocks the calling thread until the reply arrives, so the sync methods must run off the
        // main thread.
        return OkHttpUtil.getClient(followRedirects, null, timeout, true).newCall(request).execute();
    }

    private static String bodyOf(Response response) throws IOException {
        try {
            // A missing body reads as the empty string; the status is not checked, so an error
            // reply comes back as text too.
            return response.body() == null ? "" : response.body().string();
        } finally {
            // Closing in finally frees the connection even when reading the body throws.
            response.close();
        }
    }

    private static void enqueue(boolean followRedirects, long timeout, String tag, String url, String body, String contentType,
                                Map<String, String> headers, boolean addSession, ICMPHttpResponseHandler handler) {
        Request request;
        try {
            request = build(tag, url, body, contentType, headers, addSession);
        } catch (RuntimeException e) {
            // a URL that can't be parsed (or null) fails like a request that got no reply
            if (handler != null) {
                // The call is null here because none was created, so handlers must allow a null
                // call.
                handler.onFailure(null, e);
            }
            return;
        }
        OkHttpClient client = OkHttpUtil.getClient(followRedirects, null, timeout, true);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (handler != null) {
                    handler.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (handler != null) {
                        // The response is closed as soon as this returns, so the handler must read
                        // its body before returning, not in a posted task.
                        handler.onResponse(response);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
