/*
 * Runs the offline address book sync on its own thread each time the service is started. sync
 * fetches the people with a blocking GET and tags each with the current server and user ids. Only
 * after every entry has parsed does it replace that user's stored rows in one Realm transaction,
 * so a failed fetch or parse leaves the stored copy untouched.
 */
package com.rentedex.cmp.lib_offlinecontact.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.OffUserRealmObj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Fetches the signed-in user's offline address book ("data": the people) and keeps it on the
 * device (OffUserRealmObj), replacing the copy fetched before; then stops.
 */
public class OffContactService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new thread is needed because getSyncString blocks and onStartCommand runs on the main
        // thread; stopSelf(startId) stops the service only if no later start has arrived.
        new Thread(() -> {
            sync();
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    private void sync() {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        String url = M3UrlUtile.getRequestV5Path("/rest/m3/contacts/offline/members");
        if (user == null || url == null) return;
        List<OffUserRealmObj> people = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(OkHttpRequestUtil.getSyncString(url, 30000)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // serverID and userID are written into each entry, so the delete below finds
                // exactly this user's rows on the next sync.
                JSONObject person = data.getJSONObject(i).put("serverID", user.getServerID()).put("userID", user.getUserID());
                people.add(GsonUtil.fromJson(person, OffUserRealmObj.class));
            }
        } catch (Exception e) {
            LogUtils.e("OffContactService", e.toString());
            return;
        }
        // The Realm instance opened on this thread is closed in finally; a failed write is rolled
        // back, so the old rows stay.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.where(OffUserRealmObj.class).equalTo("serverID", user.getServerID())
                    .equalTo("userID", user.getUserID()).findAll().deleteAllFromRealm();
            for (OffUserRealmObj person : people) {
                realm.copyToRealm(person);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            LogUtils.e("OffContactService", e.toString());
        } finally {
            realm.close();
        }
    }
}
