package com.rentedex.cmp.speech.data.manager;

import android.content.Context;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

import org.json.JSONObject;

/**
 * What the server allows the speech assistant: whether it serves this user (xzServiceDada, code
 * 1000) and when and how often smart messages come (messageConfig). Both stay null until fetched.
 */
public class SpeechAuthManager {
    public static volatile MessageConfig messageConfig;
    public static volatile ServiceData xzServiceDada;
    private static volatile int generation;

    /** Fetches the smart-message settings of the signed-in user. */
    public static void getMessageTicket() {
        get("/rest/xiaozhi/messageConfig", data -> messageConfig = GsonUtil.fromJson(data, MessageConfig.class));
    }

    /** Fetches whether the assistant serves the signed-in user. */
    public static void getSpeechAuth(Context context) {
        get("/rest/xiaozhi/auth", data -> xzServiceDada = GsonUtil.fromJson(data, ServiceData.class));
    }

    /** Forgets what the last user was allowed. */
    static void reset() {
        synchronized (SpeechAuthManager.class) {
            generation++;
            messageConfig = null;
            xzServiceDada = null;
        }
    }

    private static void get(String path, DataCall call) {
        String url = M3UrlUtile.getRequestV5Path(path);
        if (url == null) return;
        final int gen = generation;
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    if (data != null) {
                        synchronized (SpeechAuthManager.class) {
                            if (gen == generation) call.onData(data);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }

    private interface DataCall {
        void onData(JSONObject data);
    }

    /** remindStep: milliseconds between polls; service times "HH:mm". */
    public static class MessageConfig {
        public String remindStep;
        public String serviceStartTime;
        public String serviceEndTime;
    }

    public static class ServiceData {
        public int code;
        public String message;
    }
}
