/*
 * getQuickInfo fetches the quick-entry data from the chosen server. When the body differs from the
 * one kept in oldResult, it parses the body into QuickData and calls each registered QuickCall
 * with it. addCall and removeCall manage the listeners. Errors and unchanged answers notify no
 * one.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** Fetches the quick-entry row's data and hands a changed answer to the registered calls. */
public class QuickMsgEnterUtil {
    /** The last answer handed on (as JSON); null makes the next answer count as changed. */
    public static String oldResult;
    /**
     * A copy-on-write list lets calls be added or removed while a result is being handed on,
     * without breaking the loop.
     */
    private static final List<QuickCall> calls = new CopyOnWriteArrayList<>();

    public interface QuickCall {
        void call(QuickEnterUtil.QuickData quickData);
    }

    public static void addCall(QuickCall call) {
        calls.add(call);
    }

    public static void removeCall(QuickCall call) {
        calls.remove(call);
    }

    public static void getQuickInfo() {
        String url = M3UrlUtile.getRequestV5Path("/rest/m3/message/quickEnter");
        // With no server chosen, nothing is fetched and no call is told.
        if (url == null) {
            return;
        }
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // An identical body is dropped, so listeners only hear of changes. Setting
                // oldResult to null forces the next one through.
                if (response == null || response.equals(oldResult)) {
                    return;
                }
                // Kept before parsing, so the same body arriving again is ignored whatever the
                // parse gave.
                oldResult = response;
                QuickEnterUtil.QuickData data = GsonUtil.fromJson(response, QuickEnterUtil.QuickData.class);
                for (QuickCall call : calls) {
                    call.call(data);
                }
            }

            // Errors are dropped: listeners keep what they had and oldResult stays as it was.
            @Override
            public void onError(JSONObject error) {
            }
        });
    }
}
