package com.rentedex.cmp.m3_base.db.manager.serverinfo;

import android.text.TextUtils;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The stored server addresses (ServerInfoRealmObject in the default realm) and the current one,
 * the stored server marked "use".
 */
public class ServerInfoManager {
    private static volatile ServerInfo serverInfo;

    /** Product versions and the server version from which each is served. */
    public enum VERSION {
        V_6_1_SP2("2.5.0"),
        V_7_0_SP1("3.0.0"),
        V_7_0_SP3("3.2.0"),
        V_7_1("3.5.0"),
        V_7_1_SP1("3.6.0"),
        V_8_0("4.0.0"),
        V_8_0_SP1("4.1.0"),
        V_8_1_SP2("4.3.0"),
        V_8_2("4.5.0");

        private final String version;

        VERSION(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }

    /** The current server, or null when none is chosen. */
    public static ServerInfo getServerInfo() {
        ServerInfo current = serverInfo;
        if (current == null) {
            for (ServerInfo info : getServerInfoList()) {
                if (info.isUse()) {
                    current = info;
                }
            }
            serverInfo = current;
        }
        return current;
    }

    /** The stored server with this key, or null. */
    public static ServerInfo getServerInfo(String pKey) {
        if (pKey == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfoRealmObject object = realm.where(ServerInfoRealmObject.class).equalTo("serverID", pKey).findFirst();
            return object == null ? null : object.getServerInfo();
        } finally {
            realm.close();
        }
    }

    public static List<ServerInfo> getServerInfoList() {
        List<ServerInfo> list = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            for (ServerInfoRealmObject object : realm.where(ServerInfoRealmObject.class).findAll()) {
                ServerInfo info = object.getServerInfo();
                if (info != null) {
                    list.add(info);
                }
            }
        } finally {
            realm.close();
        }
        return list;
    }

    /** Stores the server and makes it the current one. */
    public static void setServerInfo(ServerInfo info) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            for (ServerInfoRealmObject object : realm.where(ServerInfoRealmObject.class).findAll()) {
                ServerInfo other = object.getServerInfo();
                if (other != null && other.isUse() && !TextUtils.equals(object.getServerID(), info.getpKey())) {
                    other.setUse(false);
                    object.setJsonString(other.getRealmObj().getJsonString());
                }
            }
            info.setUse(true);
            realm.insertOrUpdate(info.getRealmObj());
            realm.commitTransaction();
            serverInfo = info;
        } finally {
            realm.close();
        }
    }

    public static void setServerInfoByRealm(ServerInfoRealmObject realmObject) {
        setServerInfoByRealm(realmObject, true);
    }

    /** Stores the server; with isCurrent it becomes the current one, else its "use" mark stays as given. */
    public static void setServerInfoByRealm(ServerInfoRealmObject realmObject, boolean isCurrent) {
        ServerInfo info = realmObject.getServerInfo();
        if (isCurrent) {
            setServerInfo(info);
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.insertOrUpdate(realmObject);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        ServerInfo current = serverInfo;
        if (current != null && TextUtils.equals(current.getpKey(), realmObject.getServerID())) {
            serverInfo = info;
        }
    }

    public static void deleteServerInfo(String pKey) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<ServerInfoRealmObject> results = realm.where(ServerInfoRealmObject.class).equalTo("serverID", pKey).findAll();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        ServerInfo current = serverInfo;
        if (current != null && TextUtils.equals(current.getpKey(), pKey)) {
            serverInfo = null;
        }
    }

    /** Forgets the remembered current server, so that it is read again from the store. */
    public static void resetServerInfo() {
        serverInfo = null;
    }

    /** scheme://host:port, plus /mobile_portal for servers older than NO_PROXY_SERVICE_VERSION. */
    public static String getServerUrl(String scheme, String host, String port, String version) {
        String url = scheme + "://" + host + ":" + port;
        if (!TextUtils.isEmpty(version) && compare(version, FeatureSupportControl.NO_PROXY_SERVICE_VERSION) < 0) {
            url += "/mobile_portal";
        }
        return url;
    }

    /** Whether the current server is at least the given product version. */
    public static boolean versionCompare(VERSION version) {
        return versionCompare(version.getVersion());
    }

    /** Whether the current server's version is at least this one; false without a server. */
    public static boolean versionCompare(String version) {
        ServerInfo info = getServerInfo();
        if (info == null || TextUtils.isEmpty(info.getServerVersion())) {
            return false;
        }
        return compare(info.getServerVersion(), version) >= 0;
    }

    /** Compares dotted versions part by part as numbers ("4.10" is above "4.9"). */
    public static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
