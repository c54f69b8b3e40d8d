/*
 * Replaces the current server's stored word list with the server's answer, in one transaction on
 * the default realm. Nothing is requested without a current server. The server id is read when the
 * call starts, so an answer arriving after a server switch is still filed under the server that
 * asked.
 */
package com.rentedex.cmp.ui.main.conversation.utile;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.SensitiveRealmObj;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the current server's sensitive words (GET /rest/uc/rong/sensitiveWords → {"data":
 * [{"word", "replaceWord"}]}) into the stored ones that SensitiveManager applies.
 */
public class SensitiveUtil {
    public static void getSensitiveWord() {
        // No current server means no request and no change.
        if (ServerInfoManager.getServerInfo() == null) {
            return;
        }
        final String serverId = ServerInfoManager.getServerInfo().getServerID();
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path("/rest/uc/rong/sensitiveWords"), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A missing or non-array data throws before the realm opens, so the stored
                    // list stays as it was.
                    JSONArray words = new JSONObject(response).getJSONArray("data");
                    Realm realm = Realm.getDefaultInstance();
                    try {
                        realm.executeTransaction(r -> {
                            // This server's old entries are deleted inside the same transaction,
                            // so a failure midway rolls back to the old list.
                            r.where(SensitiveRealmObj.class).equalTo("serviceId", serverId).findAll().deleteAllFromRealm();
                            for (int i = 0; i < words.length(); i++) {
                                JSONObject word = words.optJSONObject(i);
                                // The key is the server id plus the index, e.g. "a_2" for server
                                // "a" and word 2; it is unique because the server's old entries
                                // were just deleted.
                                SensitiveRealmObj obj = r.createObject(SensitiveRealmObj.class, serverId + "_" + i);
                                obj.setServiceId(serverId);
                                obj.setWord(word.optString("word"));
                                obj.setReplaceWord(word.optString("replaceWord"));
                            }
                        });
                    } finally {
                        // Closed even when the transaction throws.
                        realm.close();
                    }
                } catch (Exception e) {
                    LogUtils.e("读取敏感词失败" + e);
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }
}
