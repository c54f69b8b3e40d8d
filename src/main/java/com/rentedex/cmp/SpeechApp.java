/*
 * Sets up process-wide services when the app starts. onCreate runs in every process of the app: it
 * initializes Realm everywhere, but only the main process (package name equals process name, found
 * through getCurProcessName) gets the skin manager, the encrypted default Realm configuration and
 * the stat handler, while other processes set up the VPN SDK's IPC side. The remaining setup runs
 * on a background thread in doBackgroundInitThings.
 */
package com.rentedex.cmp;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.receiver.ShowDialogBroadReciver;
import com.rentedex.cmp.m3_base.skinlibrary.SkinManager;
import com.rentedex.cmp.m3_base.utils.CMPScreenShotListenManager;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.m3_base.utils.VersionStateHelper;
import com.rentedex.cmp.manager.activity.CMPActivityManager;
import com.rentedex.cmp.plugins.push.CmpPushContextImpl;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;
import com.rentedex.push.CmpPushManager;
import com.rentedex.push.utiles.DevTokenUtile;
import com.tencent.stat.hybrid.StatHybridHandler;

import io.realm.Realm;
import io.rong.common.utils.SSLUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LoadLogUtils.timeLog("页面启动",false);
        LoadLogUtils.loadLog( "开始Realm数据库初始化。。。。。");
        // Realm.init runs in every process and must come before the default configuration is set
        // below.
        Realm.init(this);
        if (isMainProcess()) {
            SkinManager.init(this);

            // The default Realm opens the encrypted file myrealm.realm with the schema from
            // CMPDefaultRealmModule; secondary processes never receive this configuration.
            Realm.setDefaultConfiguration(DBUtils.getEncryptionRealmConfiguration(SpeechApp.this, "myrealm.realm", new CMPDefaultRealmModule()));
            LoadLogUtils.loadLog( "完成Realm数据库初始化。。。。。");

            LoadLogUtils.loadLog("开始Skin主题初始化。。。。。");
            LoadLogUtils.loadLog("完成Skin主题初始化。。。。。");
        }

        // onCreate does not wait for this thread, so what it sets up (push context, SQLCipher
        // libraries, SSL context) can still be in progress when onCreate returns and while the VPN
        // or stat setup below runs.
        new Thread(()->{
            doBackgroundInitThings();
        }).start();

        if(!isMainProcess()) {
            LoadLogUtils.loadLog("开始加载VPN");
            GarsaDexVPNUtils.initVPNSDKIPC(this);
            LoadLogUtils.loadLog("完成加载VPN");
        }else{
            StatHybridHandler.init(this);
        }
    }

    public boolean isMainProcess() {
        // Returns false when getCurProcessName finds no process with this pid and returns null,
        // since equals(null) is false.
        String packageName = this.getApplicationContext().getPackageName();
        String processName = getCurProcessName(this);
        return packageName.equals(processName);
    }

    /**
     * 依赖base的后台数据初始化
     */
    private void doBackgroundInitThings() {
        LoadLogUtils.loadLog("开始基础功能初始化。。。。。");
        // The value found under the key m3_build_version is stored in a static field and then
        // passed to VersionStateHelper, so this lookup has to happen first.
        M3StaticValue.CHECK_UPDATE_VERSION = DevTokenUtile.getMetaValue(this, "m3_build_version");
        VersionStateHelper.init(M3StaticValue.CHECK_UPDATE_VERSION);

        LogUtils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
        ShowDialogBroadReciver.init();

        CMPActivityManager.registerActivityLifecycleCallbacks(this);

        // Each screenshot result is reported to the server, with the result's toString() as the
        // message and actionId 5501; errors are ignored.
        CMPScreenShotListenManager.init(this, new CMPResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("actionId", 5501);
                    jsonObject.put("message", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Asynchronous POST of the JSON text to /rest/m3/common/applog on the server URL
                // from ServerInfoManager, passing null as the last argument.
                OkHttpRequestUtil.postAsync(ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/m3/common/applog",
                        jsonObject.toString(), null);
            }

            @Override
            public void onError(CMPErrorCode errorCode) {

            }
        });

        CmpPushManager.registerPushContext(CmpPushContextImpl.getInstance());
        String packageName = this.getApplicationInfo().packageName;
        String processName = getCurProcessName(getApplicationContext());
        // Same main-process test as isMainProcess, here using ApplicationInfo.packageName, so the
        // SQLCipher libraries, the error broadcast name and the dialog suppression are set up only
        // in the main process.
        if (packageName.equals(processName)) {
            //load encrypt database
            SQLiteDatabase.loadLibs(this);
            // HandlerCommonErrorUtile is given the same action string that ShowDialogBroadReciver,
            // initialized earlier in this method, declares.
            HandlerCommonErrorUtile.setBroadcastName(ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action);
            closeAndroidPDialog();
        }

        LOG.setLogLevel(LogUtils.writeToFileLevel);

        setSSL();
        LoadLogUtils.loadLog("完成基础功能初始化。。。。。");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the base context; doing it
        // here, before onCreate, lets classes in secondary dex files load during onCreate.
        MultiDex.install(this);
    }

    /**
     * Suppresses the hidden API warning dialog by marking it as already shown.
     */
    private void closeAndroidPDialog() {
        // Each reflective step has its own try block, so a failure in this lookup of the
        // PackageParser$Package String constructor does not prevent the ActivityThread step below.
        try {
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = clazz.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread through its static currentActivityThread method,
            // hence invoke(null), then sets that instance's mHiddenApiWarningShown flag to true.
            Class aClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = aClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get current process name
     */
    public static String getCurProcessName(Context context) {
        // Scans the running processes for the entry whose pid matches this process and returns its
        // name, or null if none matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static SpeechApp getInstance() {
        return (SpeechApp) BaseApplication.getInstance();
    }

    /**
     * Any exception is swallowed, and in that case SSLUtils keeps whatever context and verifier it
     * already had.
     */
    private void setSSL() {
        try {
            // Install the platform default trust managers
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());

            SSLUtils.setSSLContext(sslContext);
            // The verifier adds no rules of its own and passes each host check to
            // HttpsURLConnection's default verifier.
            SSLUtils.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }
}
