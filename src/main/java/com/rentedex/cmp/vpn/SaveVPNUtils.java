/*
 * Stores VPN credentials per server key, encrypting each field with an SM4 key kept in the "vpn"
 * preferences, and reads them back for the VPN login. saveVPN creates the key if needed, encrypts
 * the fields, writes them to a Realm object and also caches them as JSON in the same preferences
 * under the server key. getVPN tries that cache first and falls back to Realm, decrypting either
 * way, and deleteVPN clears both stores. checkVPNInfo looks up the current server's entry and
 * either starts the pre-login call or reports that no VPN is configured.
 */
package com.rentedex.cmp.vpn;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.VPNInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.smtool.sm4.SM4Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SaveVPNUtils {

    /**
     * ISO-8859-1 maps each byte 0–255 to exactly one char and back, so random key bytes survive
     * being held as a String.
     */
    private static Charset DEFAULT_CHARSET = StandardCharsets.ISO_8859_1;

    //shared key
    private static final String SM4KEY = "sm4 key";

    /**
     * Creates a key only when the stored value is empty, so later calls keep the existing key and
     * data encrypted earlier stays readable. Failures are only printed, leaving the stored value
     * empty.
     */
    private static void genSM4Key(Activity activity) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(activity, "vpn");
        String key = sharedPreferencesUtils.getStringValue(SM4KEY, "");
        try {
            if (key.equals("")) {
                byte[] keyBytes = SM4Utils.createSM4Key();
                key = new String(keyBytes, DEFAULT_CHARSET);
                sharedPreferencesUtils.putStringValue(SM4KEY, AndroidDesUtil.encode(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sm4Key is the stored DES-encoded value, so it is DES-decoded and turned into bytes before
     * SM4 ECB encryption. Any exception yields "", so a field can end up saved as an empty string.
     */
    private static String encodeString(String sm4Key, String content) {
        String encodeStr = "";
        try {
            encodeStr = SM4Utils.encryptECB(content, AndroidDesUtil.decode(sm4Key).getBytes(DEFAULT_CHARSET));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * Null content returns "" without touching the key; decryption errors also give "".
     */
    private static String decodeString(String sm4Key, String content) {
        String contentDecode = "";
        try {
            if (content == null) {
                return contentDecode;
            }
            contentDecode = SM4Utils.decryptECB(content, AndroidDesUtil.decode(sm4Key).getBytes(DEFAULT_CHARSET));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentDecode;
    }


    /**
     * An empty URL or user name removes the server's stored entry instead of saving one.
     */
    public static void saveVPN(String serverKey, String spaCode, String urlVPN, String userNameVPN, String pwVPN, Activity activity) {
        if (TextUtils.isEmpty(urlVPN) || TextUtils.isEmpty(userNameVPN)) {
            deleteVPN(serverKey);
            return;
        }
        // Must run before the key is read below, so the very first save has a key to encrypt with.
        genSM4Key(activity);
        String sm4KeyStr = new SharedPreferencesUtils(activity, "vpn").getStringValue(SM4KEY, "");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        VPNInfoRealmObject vpnInfoRealmObject = new VPNInfoRealmObject();
        vpnInfoRealmObject.realmSet$urlVPN(encodeString(sm4KeyStr, urlVPN));
        vpnInfoRealmObject.realmSet$userNameVPN(encodeString(sm4KeyStr, userNameVPN));
        vpnInfoRealmObject.realmSet$spaCode(encodeString(sm4KeyStr, spaCode));
        vpnInfoRealmObject.realmSet$pwVPN(encodeString(sm4KeyStr, pwVPN));
        // Kept unencrypted because getVPN and deleteVPN query Realm by this value.
        vpnInfoRealmObject.realmSet$serverKey(serverKey);
        // The cache receives the already-encrypted values; getVPN2Shared decrypts them on read.
        saveVPN2Shared(serverKey, vpnInfoRealmObject);
        realm.insertOrUpdate(vpnInfoRealmObject);
        realm.commitTransaction();
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * The activity argument is not used, which lets checkVPNInfo pass null. The cache wins; it
     * returns null when absent, unparsable or holding an empty URL, and only then is Realm
     * queried.
     */
    public static VPNInfoData getVPN(String serverKey, Activity activity) {
        VPNInfoData vpnInfoData = getVPN2Shared(serverKey);
        if (vpnInfoData != null) {
            return vpnInfoData;
        }
        Realm realm = Realm.getDefaultInstance();
        RealmResults<VPNInfoRealmObject> vpnInfoRealmObjects = realm.where(VPNInfoRealmObject.class)
                .equalTo("serverKey", serverKey)
                .findAll();
        if (vpnInfoRealmObjects.size() > 0) {
            // The key is read through the application instance, so no Activity is needed here.
            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(SpeechApp.getInstance(), "vpn");
            String sm4Key = sharedPreferencesUtils.getStringValue(SM4KEY, "");
            VPNInfoData vpnInfoData1 = new VPNInfoData();
            // Only the first match is used if several rows share the server key.
            VPNInfoRealmObject vpnInfoRealmObject = vpnInfoRealmObjects.get(0);
            vpnInfoData1.urlVPN = decodeString(sm4Key, vpnInfoRealmObject.realmGet$urlVPN());
            vpnInfoData1.userNameVPN = decodeString(sm4Key, vpnInfoRealmObject.realmGet$userNameVPN());
            vpnInfoData1.pwVPN = decodeString(sm4Key, vpnInfoRealmObject.realmGet$pwVPN());
            vpnInfoData1.spaCode = decodeString(sm4Key, vpnInfoRealmObject.realmGet$spaCode());
            // All fields are copied into a plain object before close, because a managed Realm
            // object cannot be read once its Realm is closed.
            vpnInfoData1.serverKey = vpnInfoRealmObject.realmGet$serverKey();
            if (!realm.isClosed()) {
                realm.close();
            }
            return vpnInfoData1;
        }
        if (!realm.isClosed()) {
            realm.close();
        }
        return null;
    }


    public static void deleteVPN(String serverKey) {
        // The cache goes first, so getVPN cannot return a cached entry even if the Realm delete
        // below fails.
        deleteVPN2Shared(serverKey);
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<VPNInfoRealmObject> vpnInfoRealms = realm.where(VPNInfoRealmObject.class)
                    .equalTo("serverKey", serverKey)
                    .findAll();
            // Realm deletes need a write transaction; executeTransaction commits it, or cancels it
            // if the block throws.
            realm.executeTransaction(realm1 -> {
                vpnInfoRealms.deleteAllFromRealm();
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }

    /**
     * The listener is optional; when it is null nothing is reported and the background thread
     * below is not started either.
     */
    public static void checkVPNInfo(M3VPNContract.M3SFAuthResultListener m3SFAuthResultListener) {
        if (ServerInfoManager.getServerInfo() == null) {
            if (m3SFAuthResultListener != null) {
                m3SFAuthResultListener.onAuthResultCallback(false, M3VPNContract.CODE_NO_VPN, null, null);
                // After reporting CODE_NO_VPN, the VPN helper singleton is obtained on a new
                // thread.
                threadInitSDK();
            }
            return;
        }
        String serverKey = ServerInfoManager.getServerInfo().getServerID();
        VPNInfoData vpnInfoData = getVPN(serverKey, null);
        if (vpnInfoData != null) {
            if (m3SFAuthResultListener != null) {
                // The dialog is signalled before the pre-login call, which receives the decrypted
                // credentials.
                m3SFAuthResultListener.onPreShowDialog(true);
            }
            GarsaDexVPNUtils.getInstance().preLoginVPNCall(vpnInfoData.spaCode, vpnInfoData.urlVPN, vpnInfoData.userNameVPN, vpnInfoData.pwVPN, m3SFAuthResultListener);
            return;
        }
        if (m3SFAuthResultListener != null) {
            m3SFAuthResultListener.onAuthResultCallback(false, M3VPNContract.CODE_NO_VPN, null, null);
            threadInitSDK();
        }
    }

    private static void saveVPN2Shared(String serverKey, VPNInfoRealmObject vpnInfoRealmObject) {
        if (vpnInfoRealmObject == null) {
            return;
        }
        VPNInfoData vpnInfoData = new VPNInfoData();
        vpnInfoData.setServerKey(serverKey);
        vpnInfoData.setUrlVPN(vpnInfoRealmObject.realmGet$urlVPN());
        vpnInfoData.setUserNameVPN(vpnInfoRealmObject.realmGet$userNameVPN());
        vpnInfoData.setPwVPN(vpnInfoRealmObject.realmGet$pwVPN());
        vpnInfoData.setSpaCode(vpnInfoRealmObject.realmGet$spaCode());
        // exit1 is copied through to the cache along with the encrypted fields.
        vpnInfoData.setExit1(vpnInfoRealmObject.realmGet$exit1());
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(SpeechApp.getInstance(), "vpn");
        String vpn = new Gson().toJson(vpnInfoData);
        // The JSON is stored under the raw server key, alongside the SM4 key entry in the same
        // file.
        sharedPreferencesUtils.getEditor().putString(serverKey, vpn).apply();
    }

    private static void deleteVPN2Shared(String serverKey) {
        new SharedPreferencesUtils(SpeechApp.getInstance(), "vpn").getEditor().remove(serverKey).apply();
    }

    private static VPNInfoData getVPN2Shared(String serverKey) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(SpeechApp.getInstance(), "vpn");
        String vpn = sharedPreferencesUtils.getStringValue(serverKey, "");
        if (TextUtils.isEmpty(vpn)) {
            return null;
        }
        try {
            VPNInfoData vpnInfoData = new Gson().fromJson(vpn, VPNInfoData.class);
            String sm4Key = sharedPreferencesUtils.getStringValue(SM4KEY, "");
            // An entry without a URL counts as missing, so getVPN falls back to Realm.
            if (vpnInfoData == null || TextUtils.isEmpty(vpnInfoData.urlVPN)) {
                return null;
            }
            vpnInfoData.urlVPN = decodeString(sm4Key, vpnInfoData.urlVPN);
            vpnInfoData.userNameVPN = decodeString(sm4Key, vpnInfoData.userNameVPN);
            vpnInfoData.pwVPN = decodeString(sm4Key, vpnInfoData.pwVPN);
            vpnInfoData.spaCode = decodeString(sm4Key, vpnInfoData.spaCode);
            // The lookup key replaces whatever serverKey the JSON held.
            vpnInfoData.serverKey = serverKey;
            return vpnInfoData;
        } catch (Exception e) {
            // unreadable cached entry: treat as absent
        }
        return null;
    }


    /**
     * Only calls GarsaDexVPNUtils.getInstance() on a new thread, so its construction runs off the
     * caller's thread.
     */
    private static void threadInitSDK() {
        new Thread(() -> {
            GarsaDexVPNUtils.getInstance();
        }).start();
    }

}
