package com.rentedex.cmp.ui.serversite;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The units the signed-in user holds a post in on the current server (its own and its part-time
 * posts), asked of the server once a sign-in and kept until reset().
 */
public class PartJobManager {
    private static volatile ArrayList<PartJob> partJobs;

    public interface PartJobCallBack {
        /** The posts (a copy each call; empty when the server can't tell), on the main thread. */
        void onResult(ArrayList<PartJob> list);
    }

    /** A post in a unit (orgAccountId, shortName) of the server stored under pKey. */
    public static class PartJob {
        private String pKey;
        private String orgAccountId;
        private String shortName;

        public String getPKey() {
            return pKey;
        }

        public String getOrgAccountId() {
            return orgAccountId;
        }

        public String getShortName() {
            return shortName;
        }
    }

    /** Forgets the posts, e.g. when another user signs in. */
    public static void reset() {
        partJobs = null;
    }

    /** Fetches the posts unless they are known; a null callback only fetches them. */
    public static void getPartJob(final PartJobCallBack callBack) {
        if (partJobs != null) {
            deliver(callBack, partJobs);
            return;
        }
        final ServerInfo server = ServerInfoManager.getServerInfo();
        if (server == null) {
            deliver(callBack, new ArrayList<>());
            return;
        }
        String url = M3UrlUtile.getRequestV5Path("/rest/m3/member/partJobs");
        OkHttpRequestUtil.getAsync(url, 10000L, HeaderUtile.getDefHander(), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ArrayList<PartJob> list = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response);
                    if ("200".equals(json.optString("code")) && json.optJSONArray("data") != null) {
                        List<PartJob> got = GsonUtil.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<PartJob>>() {
                        }.getType());
                        for (PartJob job : got) {
                            job.pKey = server.getpKey();
                            list.add(job);
                        }
                        partJobs = list;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(callBack, list);
            }

            @Override
            public void onError(JSONObject error) {
                deliver(callBack, new ArrayList<>());
            }
        });
    }

    private static void deliver(PartJobCallBack callBack, List<PartJob> list) {
        if (callBack != null) {
            callBack.onResult(new ArrayList<>(list));
        }
    }
}
