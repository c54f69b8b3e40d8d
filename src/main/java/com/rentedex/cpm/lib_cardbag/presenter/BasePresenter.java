/*
 * Base for presenters that talk to the card bag server. get and post build the full address from a
 * path, send the request asynchronously with a 30-second timeout, and wrap the caller's Reply in a
 * response handler. That handler drops the reply once detachView has cleared the screen. It sends
 * a parseable reply whose code is "200", or which has no code, to onReply with the raw JSON;
 * anything else goes to onError with the server's message or a generic error text. Subclasses read
 * the payload with data and build request bodies with body.
 */
package com.rentedex.cpm.lib_cardbag.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.contract.BaseView;
import com.rentedex.cpm.lib_cardbag.util.CardbagCommonType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A card bag presenter: holds its screen while it is attached, and sends the card bag's server
 * calls, whose replies ({code, message, data}) reach it on the main thread only while the screen
 * is still attached.
 */
public abstract class BasePresenter<V extends BaseView> {
    /**
     * In milliseconds: 30 * 1000 is 30 seconds.
     */
    static final long TIMEOUT = 30 * 1000L;
    static final Gson GSON = new Gson();

    /**
     * Null between detachView and the next attachView. The handler checks it before any Reply
     * method runs, so Reply code may use it without a check.
     */
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /** What to do with a reply: onReply for code 200, onError (shown on the screen) otherwise. */
    public abstract class Reply {
        public abstract void onReply(String json);

        public void onError(String message) {
            mView.showError(message);
        }
    }

    protected void get(String path, Reply reply) {
        OkHttpRequestUtil.getAsync(CardbagCommonType.getUrl(path), TIMEOUT, null, handler(reply));
    }

    protected void post(String path, Object body, Reply reply) {
        // The body object is turned into JSON with the shared Gson, and the header map starts
        // empty.
        OkHttpRequestUtil.postAsync(path, CardbagCommonType.getUrl(path), GSON.toJson(body), TIMEOUT,
                "application/json", new HashMap<>(), handler(reply));
    }

    /** A JSON body from key, value pairs. */
    static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Reads the pairs two at a time; a trailing key with no value is ignored. For example,
        // body("a", 1, "b") gives {a=1}. Each key must be a String or the cast throws. The
        // LinkedHashMap keeps the keys in call order.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    /** The reply's data as the given type. */
    static <T> T data(String json, Type type) {
        // Throws if json is not a JSON object. A missing or null data field gives null rather than
        // an exception.
        JsonElement data = JsonParser.parseString(json).getAsJsonObject().get("data");
        return data == null || data.isJsonNull() ? null : GSON.fromJson(data, type);
    }

    private CMPStringHttpResponseHandler handler(Reply reply) {
        return new CMPStringHttpResponseHandler(true) {
            @Override
            public void onSuccess(String json) {
                if (mView == null) {
                    return;
                }
                JsonObject root;
                try {
                    root = JsonParser.parseString(json).getAsJsonObject();
                } catch (RuntimeException e) {
                    // A body that isn't a JSON object goes to onError with the generic text,
                    // instead of throwing out of the callback.
                    reply.onError(ResourcesUtile.getStringByResourcesId(R.string.card_http_error));
                    return;
                }
                // A missing or null code counts as success. A numeric 200 also reads as the string
                // "200".
                String code = root.has("code") && !root.get("code").isJsonNull() ? root.get("code").getAsString() : "200";
                if ("200".equals(code)) {
                    reply.onReply(json);
                } else {
                    reply.onError(message(root));
                }
            }

            @Override
            public void onError(JSONObject error) {
                if (mView != null) {
                    // optString gives an empty string when there is no message, and the generic
                    // text is used then.
                    String message = error.optString("message");
                    reply.onError(message.isEmpty() ? ResourcesUtile.getStringByResourcesId(R.string.card_http_error) : message);
                }
            }
        };
    }

    private static String message(JsonObject root) {
        JsonElement message = root.get("message");
        return message == null || message.isJsonNull() || message.getAsString().isEmpty()
                ? ResourcesUtile.getStringByResourcesId(R.string.card_http_error) : message.getAsString();
    }
}
