/*
 * Keeps app-package records stored in Realm as AppInfo rows, keyed by name, domain, version and
 * server ID, and answers lookups for the current server given by ServerInfoManager, mostly falling
 * back to the server ID "def" when there is none. Direct lookups open the default Realm instance
 * and close it in the same call, returning detached AppBean copies or plain strings. Other lookups
 * read a static in-memory AppBean list that getStaticApps fills lazily and resetStaticApps
 * empties. Path lookups prefer a merge or override path over the plain package path when one is
 * set. A separate lock-guarded download state lists the app IDs being updated, so callers can hold
 * back opening them and show a dialog.
 */
package com.rentedex.cmp.m3_base.manager;

import android.text.TextUtils;
import android.util.Log;

import channel.other.tool.ChannelUtil;

import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.ListUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.AppInfo;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.db.object.not_realm.CheckAppUpdateInfo;
import com.rentedex.cmp.m3_base.entity.PreparatoryEntity;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.ManifestUtile;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前servier的应用信息
 */
public class MAppManager {
    /**
     * App ID strings compared against AppBean.getAppId and other module IDs; some are numeric
     * strings and some are words, so always compare them as strings, never parse them.
     */
    public final static String ID_KJ_APP = "-20000";
    public final static String ID_TASKMANAGER = "30"; //任务管理
    public final static String ID_CHAT = "M3CHAT";    //聊天
    public final static String ID_SIGNIN = "36";    //签到
    public final static String ID_MEETING = "6";    //会议
    public final static String ID_COLLABORATION = "1";    //协同
    public final static String ID_CALENDAR = "11";      //日程
    public final static String ID_FILE_MANAGER = "93";  //文件管理
    public final static String ID_COLLECT = "3";        //收藏
    public final static String ID_ADDRESBOOK = "62";    //通讯录
    public final static String ID_IMPORTANT_MSG = "122";    //重要消息
    public final static String ID_COMMON_APP = "commonapp";//首页应用更多
    public final static String ID_SCREEN_DISPLAY = "screenDisplay";//首页大屏
    public final static String ID_ALL_SEARCH = "59";//全局搜索
    public final static String ID_TIMELY_MEETING = "TIMELYMEETING";//即时会议
    public final static String ID_WORKBENCH = "52";//工作台
    public final static String ID_MESSAGE = "55";//消息
    public final static String ID_TODO = "58";//待办
    public final static String ID_SCAN = "scanapp";//扫一扫
    public final static String ID_DOCUMENT_CENTER = "3";//文档中心
    public final static String ID_MINE = "56";//我的
    /**
     * Cache for getStaticApps and the version lookups below. It holds the apps of whichever server
     * ID was current when it was loaded, and it is reloaded only once it is empty.
     */
    private static List<AppBean> apps = new ArrayList<>();
    /**
     * App IDs being downloaded; null while no download is active, and otherwise a private copy of
     * the list passed to setDownloadApp.
     */
    private static List<String> downloadAppS = new ArrayList<>();
    private static boolean isDownloadNow = false;
    private static CheckDownCall mCheckDownCall;
    public static int index = 0;
    public static String updateProcess = "0%";

    /**
     * An empty cache triggers a Realm load, so a server that really has no apps is queried again
     * on every call.
     */
    public static List<AppBean> getStaticApps() {
        if (apps.size() < 1)
            apps = getCurrentServierAllAppInfoBean();
        return apps;
    }

    public static void resetStaticApps() {
        // Clearing the list in place also empties any list reference a caller got earlier from
        // getStaticApps, because that method returns the shared list itself.
        apps.clear();
        UrlInterceptParserUtil.clear();
    }

    /**
     * Builds the dump from getAppsList, so it covers every server's records, not only the current
     * one. Numbering starts at 1.
     */
    public static StringBuffer printAllApp() {
        List<AppInfo> list = getAppsList();
        StringBuffer sb = new StringBuffer();
        sb.append("所有应用模块: \n");
        int i = 1;
        for (AppInfo ai : list) {
            String name = ai.getName();
            String domain = ai.getDomain();
            String path = ai.getPath();
            String version = ai.getVersion();
            String serverId = ai.getServerID();
            sb.append("\t序列:" + i + "\t服务器标示:" + serverId + "\t团队：" + domain + "\t名称：" + name + "\t版本：" + version + "\t路径: " + path + "\n");
            i++;
        }
        LogUtils.v(sb.toString());
        return sb;
    }

    /**
     * @return 所有应用信息 list
     */
    public static List<AppInfo> getAppsList() {
        Realm realm = Realm.getDefaultInstance();
        List<AppInfo> list1 = new ArrayList<>();
        try {
            // copyFromRealm detaches the rows, so the returned objects stay readable after the
            // instance is closed in the finally block.
            list1.addAll(realm.copyFromRealm(realm.where(AppInfo.class).findAll()));
        } catch (Exception e) {
            e.printStackTrace();
            // A read opens no transaction, so this only matters if one was left open on this
            // thread's instance.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        return list1;
    }

    /**
     * @return 获取当前服务器的所有appInfo
     */
    public static List<AppBean> getCurrentServierAllAppInfoBeanExDef() {
        // Unlike the private getCurrentServierAllAppInfoBean, it has no "def" fallback: without
        // server info it returns an empty list and never touches Realm.
        String serverId;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        List<AppBean> list = new ArrayList<>();
        if (serverInfo != null) {
            serverId = serverInfo.getServerID();
            Realm realm = Realm.getDefaultInstance();
            // refresh brings this thread's instance up to the latest committed state before the
            // query, so rows written from other threads are included.
            realm.refresh();
            RealmResults<AppInfo> results = realm.where(AppInfo.class).equalTo("serverID", serverId).findAll();
            if (results != null) {
                for (AppInfo ai : results) {
                    // getAppBean is called while the instance is still open, because the list must
                    // hold beans built from live rows before close.
                    list.add(ai.getAppBean());
                }
            }
            realm.close();
        }
        return list;
    }

    /**
     * Turns each current-server app into an (appId, md5) pair for an update check. It gives an
     * empty list when there is no server info or no apps.
     */
    public static List<CheckAppUpdateInfo> getCurrentServierAllCheckUpdateAppInfoBean() {
        List<CheckAppUpdateInfo> updateInfos = new ArrayList<>();
        List<AppBean> appBeans = getCurrentServierAllAppInfoBeanExDef();
        if (appBeans != null && !appBeans.isEmpty()) {
            for (AppBean a : appBeans) {
                updateInfos.add(CheckAppUpdateInfo.of(a.getAppId(),a.getMd5()));
            }
        }
        return updateInfos;
    }

    /**
     * @return 获取当前服务器的APP，无服务器信息时取默认的
     */
    private static List<AppBean> getCurrentServierAllAppInfoBean() {
        String serverId;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null)
            serverId = serverInfo.getServerID();
        else
            serverId = "def";
        List<AppBean> list = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        RealmResults<AppInfo> results = realm.where(AppInfo.class).equalTo("serverID", serverId).findAll();
        if (results != null) {
            for (AppInfo ai : results) {
                list.add(ai.getAppBean());
            }
        }
        realm.close();
        return list;
    }

    /**
     * @return 当前服务器的合并包集合
     */
    public static List<AppBean> getCurrentServierMergeAppInfo() {
        String serverId;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        List<AppBean> list = new ArrayList<>();
        if (serverInfo != null) {
            serverId = serverInfo.getServerID();
            Realm realm = Realm.getDefaultInstance();
            RealmResults<AppInfo> results = realm.where(AppInfo.class).equalTo("serverID", serverId).equalTo("extend1", "true").findAll();
            if (results != null) {
                for (AppInfo ai : results) {
                    String name = ai.getName();
                    String appId = ai.getAppId();
                    String appDomain = ai.getDomain();
                    String appMainPath = ai.getPath();
                    String appVersion = ai.getVersion();
                    String service = ai.getServerID();
                    String extend1 = ai.getAppZipMd5();
                    AppBean bean = ai.getAppBean();
                    list.add(bean);
                }
            }
            realm.close();
        }
        return list;
    }

    /**
     * Returns live RealmResults from an instance that is not closed here, so the rows can be read
     * after return but are tied to this thread's default instance.
     */
    public static RealmResults<AppInfo> getAppInfo(String name, String version, String domain) {
        String serverId;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null)
            serverId = serverInfo.getServerID();
        else
            serverId = "def";

        Realm realm = Realm.getDefaultInstance();

        RealmResults<AppInfo> results = realm.where(AppInfo.class).equalTo("name", name).
                equalTo("version", version).
                equalTo("domain", domain).
                equalTo("serverID", serverId).findAll();
        return results;
    }


    /**
     * 获取最新应用的APP信息 !! 不包含合并包
     *
     * @param appId
     * @return 应用的路径
     */
    public static AppBean getAppPath(String appId, String version) {
        Realm realm = Realm.getDefaultInstance();
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        String serverId;
        if (serverInfo != null)
            serverId = serverInfo.getServerID();
        else
            serverId = "def";

        AppInfo appInfo = realm.where(AppInfo.class).
                equalTo("appId", appId).
                equalTo("version", version).
                equalTo("serverID", serverId).findFirst();
        if (appInfo == null) {
            RealmResults<AppInfo> results = realm.where(AppInfo.class).
                    equalTo("appId", appId).
                    equalTo("serverID", serverId).findAll();
            if (results != null && results.size() > 0) {
                appInfo = results.last();
            } else {
                results = realm.where(AppInfo.class).
                        equalTo("appId", appId).findAll();
                if (results != null && results.size() > 0) {
                    appInfo = results.last();
                }
            }
        }
        // Built before close; a null result means no server had a row for appId.
        AppBean appBean = appInfo == null ? null : appInfo.getAppBean();
        realm.close();
        return appBean;
    }

    /**
     * @param name      APP名称
     * @param domain    APP团队
     * @param version   版本
     * @return String形式的路径
     */
    public static String getAppPath(String name, String domain, String version) {
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String serverId;
            if (serverInfo != null)
                serverId = serverInfo.getServerID();
            else
                serverId = "def";

            RealmResults<AppInfo> results = realm.where(AppInfo.class).
                    equalTo("name", name).
                    equalTo("domain", domain).
                    equalTo("serverID", serverId).sort("version", Sort.ASCENDING).findAll();
            AppInfo app = null;
            //由于results是排序过后的数据，找不到对应版本时循环结束停在最高版本
            for (AppInfo appInfo : results) {
                app = appInfo;
                if (app.getVersion().equals(version))
                    break;
            }
            // With no matching rows app is still null, so this throws; the catch below then leads
            // to the null return.
            String extend2 = app.getExtend2();
            if (extend2 != null && !"".equals(extend2.trim())) {
                return extend2;
            } else {
                return app.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        return null;
    }

    /**
     * Looks up by appId on the current server, or on "def" without server info, and returns the
     * first match as a detached bean.
     */
    public static AppBean getAppInfo(String appId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String serverId;
            if (serverInfo != null)
                serverId = serverInfo.getServerID();
            else
                serverId = "def";

            RealmResults<AppInfo> results = realm.where(AppInfo.class).
                    equalTo("appId", appId).
                    equalTo("serverID", serverId).findAll();
            // An empty result is expected to surface here as IndexOutOfBoundsException, which is
            // caught below and ends in a null return. Other exceptions are not caught.
            AppInfo app = results.first();
            if (app == null) {
                LogUtils.e("未查找对应的模块：" + appId);
                return null;
            }
            return app.getAppBean();
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e("查找对应应用信息出错");
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                if (!realm.isClosed()) {
                    realm.close();
                }
            }
        }
        return null;
    }

    /**
     * @param appId 传入应用ID 获取对于的http地址
     * @return http地址
     */
    public static String getAppUrl(String appId) {
        String url = ChannelUtil.getBaseInterface().getAppUrl(appId);
        if (!TextUtils.isEmpty(url)){
            return url;
        }
        AppBean appInfo = getAppInfo(appId);
        JSONObject manifest;
        if (appInfo != null) {
            String appPath = appInfo.getAppPath();
            String mergerPath = appInfo.getMergePath();
            // A blank merge path falls back to the app path, the same preference the path lookups
            // use.
            String rootPath = (mergerPath == null || "".equals(mergerPath.trim())) ? appPath : mergerPath;
            if (rootPath == null) return null;
            // The first seven characters are dropped only for the manifest read; the URL below
            // keeps the full rootPath. A root shorter than seven characters throws here.
            String miniPath = rootPath.substring(7, rootPath.length());
            try {
                manifest = ManifestUtile.getManifest(miniPath);
            } catch (Exception e) {
                e.printStackTrace();
                manifest = null;
            }
            if (manifest != null) {
                JSONObject entry = manifest.optJSONObject("entry");
                // The URL is rootPath + '/' + entry.phone, then adjusted by replaceForGovVersion.
                // For root R and phone "index.html" this gives "R/index.html" before the rewrite.
                // A manifest without "entry" would throw on this line.
                String pageUrl = entry.optString("phone");
                url = rootPath + '/' + pageUrl;
                url = UrlInterceptParserUtil.replaceForGovVersion(url);
                return url;
            }
        }
        return null;
    }

    /**
     * 删除应用信息的记录
     *
     * @param appName
     * @param domain
     */
    public static void deleteRecord(String domain, String appName) {
        if (appName.equals("cmp")) {
            domain = "cmp";
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            // Matches only the current server's rows. Without server info, getServerInfo() is null
            // and the call throws; the catch logs it, and nothing is deleted.
            RealmResults<AppInfo> results = realm.where(AppInfo.class).equalTo("serverID", ServerInfoManager.getServerInfo().getServerID()).equalTo("name", appName).equalTo("domain", domain).findAll();
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            LogUtils.e(e);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Synchronized, so two saves of the same key cannot both find no match and then both insert.
     */
    public synchronized static void saveAppInfo(AppInfo appInfo) {
        // A blank server ID is stored as "def", the same ID the lookups fall back to, so packages
        // saved before any server is known are found by them.
        if (appInfo.getServerID() == null || "".equals(appInfo.getServerID())) {
            appInfo.setServerID("def");
        }
        Realm realm = Realm.getDefaultInstance();

        try {
            //同名称、版本、团队、服务器的旧记录先删除再写入
            RealmResults<AppInfo> results = realm.where(AppInfo.class).
                    equalTo("name", appInfo.getName()).
                    equalTo("version", appInfo.getVersion()).
                    equalTo("domain", appInfo.getDomain()).
                    equalTo("serverID", appInfo.getServerID()).findAll();
            // The delete and the insert run in one transaction, so readers never see the key
            // missing or stored twice. Either way exactly one row for the key remains.
            realm.beginTransaction();
            if (results.size() != 0) {
                results.deleteAllFromRealm();
                realm.copyToRealm(appInfo);
            } else {
                realm.copyToRealm(appInfo);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            LogUtils.e(e);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }


    }

    /**
     * Reads the static cache, so rows saved or deleted since it was loaded are not seen until
     * resetStaticApps empties it. Name, domain, version and server ID all match
     * case-insensitively.
     */
    public static String getAppVersionPath(String appName, String appDomain, String version) {
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        List<AppBean> beans = getStaticApps();
        for (AppBean bean : beans) {
            String name = bean.getAppName();
            String domain = bean.getAppDomain();
            String ver = bean.getVersion();
            // Server info is read again for every bean; an ID of "def" is used when there is none.
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String severId;
            if (serverInfo != null)
                severId = serverInfo.getServerID();
            else
                severId = "def";
            if (name.equalsIgnoreCase(appName) && domain.equalsIgnoreCase(appDomain)) {
                if (ver.equalsIgnoreCase(version) && severId.equalsIgnoreCase(bean.getServerID())) {
                    //存在合并包则优先返回合并包
                    String actual = bean.getMergePath();
                    if (actual != null && !"".equals(actual.trim())) {
                        return actual;
                    } else {
                        return bean.getAppPath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取最新版本应用的路径，当前服务器的包优先返回合并包，否则取defServerId对应的包
     */
    public static String  getLatestVersion(String appName, String appDomain) {
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        List<AppBean> beans = getStaticApps();
        List<String> versions = new ArrayList<>();
        List<AppBean> appBeans = new ArrayList<>();

        for (AppBean bean : beans) {
            String name = bean.getAppName();
            String domain = bean.getAppDomain();
            if (name.equalsIgnoreCase(appName) && domain.equalsIgnoreCase(appDomain)) {
                versions.add(bean.getVersion());
                appBeans.add(bean);
            }
        }
        // Versions are compared numerically part by part. For example "1.10.0" sorts
        // after "1.9.0", so "1.10.0" is taken as the latest.
        Collections.sort(versions, VERSION_ORDER);
        if (versions.size() == 0) {
            return null;
        }
        String latestVer = versions.get(versions.size() - 1);
        AppBean serverAppBean = null;
        AppBean defaultBean = null;
        for (AppBean bean : appBeans) {
            String version = bean.getVersion();
            if (latestVer.equalsIgnoreCase(version)) {
                Log.e("11111111111=====  ", "1111111111===  = " + bean.getAppId() +"   ---    " + bean.getAppName());
                //判断即将使用的应用是否正在下载更新
                checkDownload(bean.getAppId(), true);
                if ("def".equals(bean.getServerID())) {
                    defaultBean = bean;
                } else {
                    serverAppBean = bean;
                }
            }
        }
        if (serverAppBean != null) {
            String mergePath = serverAppBean.getMergePath();
            // A current-server package returns its merge path when set. A "def" package below
            // always returns its plain app path.
            return (mergePath == null || "".equals(mergePath.trim())) ? serverAppBean.getAppPath() : mergePath;
        } else {
            if (defaultBean != null) {
                return defaultBean.getAppPath();
            }
        }
        return null;
    }

    /**
     * Returns the bean itself, so callers can read its ID, paths and server. It gives null when no
     * cached bean has this name and domain.
     */
    public static AppBean getLatestVersionBenn(String appName, String appDomain) {
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        List<AppBean> beans = getStaticApps();
        List<String> versions = new ArrayList<>();
        List<AppBean> appBeans = new ArrayList<>();

        for (AppBean bean : beans) {
            String name = bean.getAppName();
            String domain = bean.getAppDomain();
            if (name.equalsIgnoreCase(appName) && domain.equalsIgnoreCase(appDomain)) {
                versions.add(bean.getVersion());
                appBeans.add(bean);
            }
        }
        // Same version ordering and server-over-"def" rule as getLatestVersion, but without the
        // download check or path resolution.
        Collections.sort(versions, VERSION_ORDER);
        if (versions.size() == 0) {
            return null;
        }
        String latestVer = versions.get(versions.size() - 1);
        AppBean serverAppBean = null;
        AppBean defaultBean = null;
        for (AppBean bean : appBeans) {
            String version = bean.getVersion();
            if (latestVer.equalsIgnoreCase(version)) {
                if ("def".equals(bean.getServerID())) {
                    defaultBean = bean;
                } else {
                    serverAppBean = bean;
                }
            }
        }

        if (serverAppBean != null) {
            return serverAppBean;
        } else if (defaultBean != null) {
            return defaultBean;
        } else {
            return null;
        }
    }

    /**
     * Same matching as getAppVersionPath, but it returns the cached bean instead of a path.
     */
    public static AppBean getAppVersionBean(String appName, String appDomain, String version) {
        if (appName.equals("cmp")) {
            appDomain = "cmp";
        }
        List<AppBean> beans = getStaticApps();
        for (AppBean bean : beans) {
            String name = bean.getAppName();
            String domain = bean.getAppDomain();
            String ver = bean.getVersion();
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String severId = "def";
            if (serverInfo != null)
                severId = serverInfo.getServerID();
            if (name.equalsIgnoreCase(appName) && domain.equalsIgnoreCase(appDomain)) {
                if (ver.equalsIgnoreCase(version) && severId.equalsIgnoreCase(bean.getServerID())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * It never falls back to "def". Without server info it returns false and deletes nothing.
     */
    public static boolean deleteAppInfo(String name, String version, String domain) {
        boolean isSuccess = false;
        String serverId;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null)
            serverId = serverInfo.getServerID();
        else
            return false;

        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<AppInfo> results = realm.where(AppInfo.class).
                    equalTo("name", name).
                    equalTo("version", version).
                    equalTo("domain", domain).
                    equalTo("serverID", serverId).findAll();
            realm.beginTransaction();
            // The result is the value deleteAllFromRealm reports, so an empty match gives false
            // even though nothing failed.
            isSuccess = results.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        return isSuccess;
    }

    /**
     * Blanks extend2 on every current-server row, so getAppPath(name, domain, version) falls back
     * to each row's plain path afterwards. It returns false only when there is no server info.
     */
    public static boolean cleanAllAppMergeInfo() {
        List<AppInfo> appsList = new ArrayList<>();
        String serverId;
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo != null)
            serverId = serverInfo.getServerID();
        else
            return false;

        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<AppInfo> results = realm.where(AppInfo.class).
                    equalTo("serverID", serverId).findAll();
            if (results != null) {
                realm.beginTransaction();
                for (AppInfo appInfo : results) {
                    appInfo.setExtend2("");
                }
                realm.commitTransaction();
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return true;
    }

    /**
     * It is true when the stored "must_update_app" JSON is the string "null", or when every entry
     * with isUpdate "1" has a current-server package whose file exists. It is false with no
     * current-server apps, no stored value, or bad JSON.
     */
    public static boolean checkAppDownloadComplete() {
        List<AppBean> appBeans = getCurrentServierAllAppInfoBeanExDef();
        if (appBeans == null || appBeans.size() == 0) {
            return false;
        }
        String intentData = LocalDataUtile.getDataForKey("must_update_app", false);
        if (TextUtils.isEmpty(intentData))
            return false;
        // The literal string "null" means nothing is required, so the loop is skipped and the
        // method reports complete.
        if (!"null".equals(intentData)) {
            Map<String, PreparatoryEntity> map = loadPreparatoryAppInfo();
            try {
                JSONArray jsonArray = new JSONArray(intentData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String isUpdate = object.optString("isUpdate");
                    if (isUpdate.equals("1")) {
                        String updateAppID = object.optString("appId");
                        boolean b = false;
                        for (AppBean appBean : appBeans) {
                            String appId = appBean.getAppId();
                            if (updateAppID.equals(appId)) {
                                // The file scheme is removed so File checks the file system path.
                                // A row exists for the app, but if its package is gone from disk
                                // it still counts as missing.
                                String appPath = AndroidKt.removeFileScheme(appBean.getAppPath());
                                File file = new File(appPath);
                                boolean exists = file.exists();
                                if (exists) {
                                    b = true;
                                    break;
                                }
                            }
                        }
                        if (!b) {
                            String md5 = object.optString("md5");
                            // A missing package passes only if the preparatory map has the same
                            // appId with an equal md5. loadPreparatoryAppInfo returns null, so
                            // every missing package currently gives false.
                            if (map != null && map.containsKey(updateAppID)) {
                                PreparatoryEntity preparatoryEntity = map.get(updateAppID);
                                if (md5.equals(preparatoryEntity.md5)) {
                                    continue;
                                }
                            }
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e("检查应用包是否下载完成错误");
                e.printStackTrace();
                return false;
            }
        }
        LogUtils.d("offline", "apps ok");
        return true;
    }

    public static Map<String, PreparatoryEntity> loadPreparatoryAppInfo() {
        return null;
    }

    /**
     * Splits on dots and compares part by part. A missing part counts as "0", so "1.2" equals
     * "1.2.0". A part is compared as a number only when both sides parse as long; otherwise both
     * are compared as strings, so "1.2a" vs "1.10" compares "2a" with "10" lexically and puts
     * "1.2a" later.
     */
    private static final Comparator<String> VERSION_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            String[] pa = a.split("\\.");
            String[] pb = b.split("\\.");
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                String sa = i < pa.length ? pa[i].trim() : "0";
                String sb = i < pb.length ? pb[i].trim() : "0";
                int c;
                try {
                    // A part too large for a long also throws NumberFormatException and so falls
                    // back to string comparison.
                    c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
                } catch (NumberFormatException e) {
                    c = sa.compareTo(sb);
                }
                if (c != 0) return c;
            }
            return 0;
        }
    };

    /**
     * A download is active only when isDown is true and the list is non-empty; otherwise the state
     * is cleared to false and null. The callback is stored in both cases, so passing null removes
     * an earlier one.
     */
    public static synchronized void setDownloadApp(boolean isDown, List<String> downApps, CheckDownCall callBack) {
        if (isDown && !ListUtils.isEmpty(downApps)) {
            isDownloadNow = true;
            downloadAppS = new ArrayList<>();
            downloadAppS.addAll(downApps);
        } else {
            isDownloadNow = false;
            downloadAppS = null;
        }
        mCheckDownCall = callBack;
    }

    public synchronized static boolean hasUpdate(){
        return isDownloadNow;
    }

    /**
     * The three fields are read together under the class lock, then used outside it. A later
     * setDownloadApp does not change this call's decision, and the dialog callback runs without
     * holding the lock.
     */
    public static boolean checkDownload(String appId, boolean useDialog) {
        boolean downloadNow;
        List<String> downList;
        CheckDownCall downCall;
        synchronized (MAppManager.class) {
            downloadNow = isDownloadNow;
            downList = downloadAppS;
            downCall = mCheckDownCall;
        }
        if (downloadNow && !ListUtils.isEmpty(downList)) {
            // A null appId asks whether any download is active at all. It returns true, showing
            // the dialog if asked, whenever the list is non-empty.
            if (appId == null) {
                if (useDialog) {
                    // A registered callback is used first. Only without one is the static
                    // showDialog4download method invoked by reflection, and any failure there is
                    // only logged while the method still returns true.
                    if (downCall != null) downCall.call();
                    else {
                        try {
                            Class<?> aClass = Class.forName("com.rentedex.cmp.manager.updateapp.CMPZipCopyUtil");
                            Method showDialog4download = aClass.getDeclaredMethod("showDialog4download");
                            if (showDialog4download != null) {
                                showDialog4download.setAccessible(true);
                                showDialog4download.invoke(null);
                            }
                        } catch (Exception e) {
                            LogUtils.e("反射调用失败。");
                        }

                    }

                }
                return true;
            } else {
                // With an appId, the answer is true only if that exact ID is in the download list.
                if (downList.contains(appId)) {
                    if (useDialog) {
                        if (downCall != null) downCall.call();
                        else {
                            try {
                                Class<?> aClass = Class.forName("com.rentedex.cmp.manager.updateapp.CMPZipCopyUtil");
                                Method showDialog4download = aClass.getDeclaredMethod("showDialog4download");
                                if (showDialog4download != null) {
                                    showDialog4download.setAccessible(true);
                                    showDialog4download.invoke(null);
                                }
                            } catch (Exception e) {
                                LogUtils.e("反射调用失败。");
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * It checks without a dialog, and an empty or null appId gives false instead of the "any
     * download" answer that checkDownload gives for null.
     */
    public static boolean isUpdateAppId(String appId) {
        boolean checkDownload = hasUpdate();
        if (!checkDownload) {
            return false;
        } else {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            return checkDownload(appId, false);
        }
    }

    /**
     * Callback stored by setDownloadApp and run by checkDownload when an app being opened is
     * mid-update. It is called on the caller's thread.
     */
    public interface CheckDownCall {
        void call();
    }
}
