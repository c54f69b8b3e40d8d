/*
 * Builds the languages URL from the chosen server and fetches it without waiting. A good answer
 * has its "data" array parsed into a list of strings, which goes to LanguageUtil and then to the
 * caller. Every failure reaches the caller's onError as a CMPErrorCode: no server, a body without
 * a "data" array, or an error from the request itself.
 */
package com.rentedex.cmp.utiles;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the server which languages it offers ("data": ["zh_CN", "en", ...]) and keeps them, with
 * those of them the app has, in LanguageUtil.
 */
public class LanguagesRefreshUtil {

    public static void refreshServerLanguages(CMPResultCallback<Object> callback) {
        String url = M3UrlUtile.getRequestV5Path("/rest/m3/common/languages");
        // With no server to ask, the call fails at once with code -1 and nothing is sent.
        if (url == null) {
            callback.onError(new CMPErrorCode(-1, "no server", "no server"));
            return;
        }
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                JSONArray data = null;
                try {
                    // A body that isn't JSON, or has no "data" array, leaves data null.
                    data = new JSONObject(response).optJSONArray("data");
                } catch (Exception ignored) {
                }
                if (data == null) {
                    // A bad body goes through this handler's own onError with an empty object, so
                    // the caller gets code -1 and an empty message.
                    onError(new JSONObject());
                    return;
                }
                List<String> languages = GsonUtil.fromJson(data.toString(), new TypeToken<List<String>>() {
                }.getType());
                // The stored lists are refreshed before the caller is told.
                LanguageUtil.reFreshLocalServerIntersectionLanguages(languages);
                callback.onSuccess(languages);
            }

            @Override
            public void onError(JSONObject error) {
                // optString gives "" when "message" is absent, and the code falls back to -1.
                String message = error.optString("message");
                callback.onError(new CMPErrorCode(error.optInt("code", -1), message, message));
            }
        });
    }
}
