package com.rentedex.rongyun.utile;

import android.net.Uri;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

/**
 * OA cards on the office server: sending a card to chats, and the quick-process buttons of a card.
 */
public class CardMessageUtil {
    /** POST /rest/m3/card/send with the card's parameters and "receiverIds"; the server sends the card. */
    public static void sendMessageCard(String params, CMPStringHttpResponseHandler handler) {
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestV5Path("/rest/m3/card/send"), params, handler);
    }

    /**
     * GET /rest/m3/card/quickProcess?appId=&messageCategory= → {"data": {"handleParam": {...},
     * "extParam": {"attitude": "[{display, key, value, operation, operationData}]"}}}.
     */
    public static void getQuickProcessList(String appId, String messageCategory, CMPStringHttpResponseHandler handler) {
        String path = "/rest/m3/card/quickProcess?appId=" + Uri.encode(appId == null ? "" : appId)
                + "&messageCategory=" + Uri.encode(messageCategory == null ? "" : messageCategory);
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path(path), handler);
    }

    /** POST /rest/m3/card/quickProcess with the handle parameters and the chosen attitude → {"status", "data": {"success", "msg"}}. */
    public static void quickProcess(String handleParam, CMPStringHttpResponseHandler handler) {
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestV5Path("/rest/m3/card/quickProcess"), handleParam, handler);
    }
}
