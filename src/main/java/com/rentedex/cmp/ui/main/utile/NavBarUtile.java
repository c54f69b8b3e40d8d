/*
 * Builds the bottom navigation bar settings (a TabSetting) for the main screen and keeps the
 * portal data they come from. getTabBarSetting clears staticTabSetting and starts
 * LoadNavBarAsyncTask. In the background, the task picks a navigation JSON string from a one-shot
 * cached portal list, the current portal, a cached raw list or a network call. It parses that
 * string with loadNewSetting, or falls back to loadOldSetting, which reads a config file bundled
 * with a local app. It then adjusts the result, saves it and hands it to the callback on the main
 * thread. The portal, navigation-list and default-index helpers read and write shared preferences
 * and LocalDataUtile keys, so the other methods see one shared store.
 */
package com.rentedex.cmp.ui.main.utile;

import android.os.AsyncTask;
import android.text.TextUtils;

import channel.other.tool.ChannelUtil;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.entity.BarInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.TabSetting;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static; the one mutable field, staticTabSetting, is shared between the loader
 * task and updateDefApp.
 */
public class NavBarUtile {

    /**
     * Positional String params: [0] is the pipe-separated excludeId, [1] is "1"/"0" for isCache,
     * [2] is "1"/"0" for reloadNavigation.
     */
    private static class LoadNavBarAsyncTask extends AsyncTask<String, Void, TabSetting> {
        /**
         * May be null; in that case onPostExecute drops the result and staticTabSetting stays
         * null.
         */
        private CMPResultCallback<TabSetting> cmpResultCallback;

        public LoadNavBarAsyncTask(CMPResultCallback<TabSetting> callback) {
            this.cmpResultCallback = callback;
        }

        /**
         * Resolves the nav string first, then the expand string and flags, then parses by server
         * version, then post-processes. Each stage feeds the next, so the order matters.
         */
        @Override
        protected TabSetting doInBackground(String... params) {
            //7.1及以上版本首次执行时清除本地缓存的默认首页
            updateUnder260DefaultFirst();

            String portalStr = null;
            String navStr = null;
            String expandNavStr = null;
            // Both flags default to 0, meaning the expand bar is closed and the bar cannot be
            // modified, unless a portal supplies 1.
            int openExpandNavBar = 0;
            int canModify = 0;
            // Entered only for a reload that is not from cache, as with getTabBarSetting(id,
            // false, true, cb).
            if (params.length > 0 && "0".equals(params[1]) && "1".equals(params[2])) {
                //读取最近一次缓存的门户列表
                try {
                    // Holds a JSON array of portals; only its first element is used.
                    String portalListStr = CMPSharedPreferenceUtil.getStringValue("lastPortalList");
                    if (!StringUtils.isEmpty(portalListStr)) {
                        JSONArray portalArray = new JSONArray(portalListStr);
                        if (portalArray.length() > 0) {
                            portalStr = portalArray.get(0).toString();
                            JSONObject navJson = new JSONObject(portalStr).optJSONObject("navBar");
                            // optInt gives 0 when canModify is missing, so a missing value means
                            // not modifiable.
                            canModify = new JSONObject(portalStr).optInt("canModify");
                            JSONObject expandNavJson = null;
                            // getInt throws when openExpandNavBar is missing. The inner catch
                            // keeps the navBar read going, and openExpandNavBar stays 0, so the
                            // expand string below is skipped.
                            try {
                                expandNavJson = new JSONObject(portalStr).optJSONObject("expandNavBar");
                                openExpandNavBar = new JSONObject(portalStr).getInt("openExpandNavBar");
                            } catch (Exception e) {
                            }
                            // loadNewSetting later requires a "data" member in this string, or it
                            // returns null.
                            navStr = AppConfingManager.getReturnData(navJson).toString();
                            // The expand bar is built from the cached portal only when it exists
                            // and openExpandNavBar is exactly 1.
                            if (expandNavJson != null && openExpandNavBar == 1) {
                                expandNavStr = AppConfingManager.getReturnData(expandNavJson).toString();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after every attempt, including a failed parse, so the cached list is
                // consumed at most once.
                CMPSharedPreferenceUtil.saveValue("lastPortalList", "");
            }


            // getLocalNavBar tries the current portal's navBar first, then the cached
            // lastNavBarList.
            if (StringUtils.isEmpty(navStr)) {//门户列表不存在
                //使用本地缓存的门户内容
                navStr = getLocalNavBar();
            }

            // Also runs when the cached portal had its expand bar closed. The current portal's
            // flags then replace any values read above. If the parse throws, the catch keeps the
            // values already set.
            if (StringUtils.isEmpty(expandNavStr)) {
                portalStr = getCurPortal();
                try {
                    canModify = new JSONObject(portalStr).optInt("canModify");
                    openExpandNavBar = new JSONObject(portalStr).getInt("openExpandNavBar");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // May return null; loadNewSetting then skips expand parsing, because it checks the
                // second argument for null.
                expandNavStr = getLocalExpandNavBar();
            }


            TabSetting ts = null;
            //v6.1sp2及以上版本使用新导航条配置
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
                //网络请求获取新版本导航条配置列表
                String responseStr = null;
                // The network fetch happens only when no local nav string exists and the server is
                // 6.1 SP2 or later but below 7.1. A failure is logged and leaves responseStr null.
                if (TextUtils.isEmpty(navStr) && !ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
                    try {
                        String url = M3UrlUtile.getRequestV5Path("/rest/m3/navbar/getNavBarList");
                        responseStr = OkHttpRequestUtil.getSyncString(url, 10000);
                    } catch (Exception e) {
                        LogUtils.e("通过网络接口获取底部导航数据错误");
                        e.printStackTrace();
                    }
                }
                // A non-empty local string is used as the response; the fetch above runs only when
                // it was empty.
                if (navStr != null && !"".equals(navStr)) { //获取新版本导航数据
                    responseStr = navStr;
                }
                //解析新版本导航配置
                ts = loadNewSetting(params[0], responseStr, expandNavStr);
            }
            //如果新版本的导航配置列表不存在或解析失败
            if (ts == null || ts.getBarButtons() == null || ts.getBarButtons().size() == 0) {//老版本的配置文件模式
                //如果服务器版本在 7.1(含7.1)以后,则不使用本地预置导航
                if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
                    //解析旧版本导航配置列表
                    ts = loadOldSetting(params[0]);
                }
            }
            // Applies to the result of either parser. It adds the portal flags, removes restricted
            // entries and lets the channel hook alter the setting before it is saved.
            if (ts != null) {
                ts.setOpenExpandNavBar(openExpandNavBar);
                ts.setCanModify(canModify == 1 ? true : false);
                //没有通讯录权限时移除通讯录入口
                List<BarInfo> barInfoList = ts.getBarButtons();
                // Walks backwards so that removing index j does not shift entries not yet visited;
                // each appId "62" entry is dropped when the "addressbook" permission is missing.
                for (int j = barInfoList.size() - 1; j >= 0; j--) {
                    if ("62".equals(barInfoList.get(j).getAppId()) && !ServerAppInfoManager.hasPermissionsByAppKey("addressbook")) {
                        barInfoList.remove(j);
                    }
                }
                ChannelUtil.getBaseInterface().customTabSetting(ts);
                // The final setting, after the channel hook, is stored as Gson JSON under
                // TAG_LAST_NAR_BAR.
                String old = new Gson().toJson(ts);
                LocalDataUtile.saveDataForKey(TAG_LAST_NAR_BAR, old, true, true, true);
            }
            // Null when neither parser produced a setting; the callback then receives null.
            return ts;
        }

        /**
         * Runs on the main thread, so staticTabSetting is published there, just before the
         * callback fires.
         */
        @Override
        protected void onPostExecute(TabSetting tabSetting) {
            super.onPostExecute(tabSetting);
            if (cmpResultCallback != null) {
                staticTabSetting = tabSetting;
                cmpResultCallback.onSuccess(tabSetting);
            }
        }
    }

    /**
     * Last loaded setting. It is null from a getTabBarSetting call until that load completes;
     * updateDefApp reads its portalID when it is set.
     */
    public static TabSetting staticTabSetting;

    /**
     * With both flags false, the one-shot lastPortalList branch in the task is skipped.
     */
    public static void getTabBarSetting(String excludeId, CMPResultCallback<TabSetting> cmpResultCallback) {
        getTabBarSetting(excludeId, false, false, cmpResultCallback);
    }

    /**
     * 获取底部导航列表
     */
    public static void getTabBarSetting(String excludeId, boolean isCache, boolean reloadNavigation, CMPResultCallback<TabSetting> cmpResultCallback) {
        // Reset before starting, so updateDefApp falls back to the current portal while a load is
        // in progress.
        staticTabSetting = null;
        LoadNavBarAsyncTask loadNavBarAsyncTask = new LoadNavBarAsyncTask(cmpResultCallback);
        // AsyncTask takes String params, so the booleans travel as "1"/"0" in fixed positions.
        loadNavBarAsyncTask.execute(excludeId, isCache ? "1" : "0", reloadNavigation ? "1" : "0");
    }

    /**
     * 解析新版本 V6.1.SP2 开始的模版导航数据
     *
     * @param excludeId 屏蔽的ID
     */
    private static TabSetting loadNewSetting(String excludeId, String... respnseStr) {
        // respnseStr[0] is the nav JSON, which needs a "data" object; respnseStr[1], if present
        // and non-null, is the expand bar JSON. Any parse error in the main flow returns null.
        TabSetting ts = new TabSetting();
        List<String> excludeIdList = new ArrayList<String>();//含有屏蔽ID的列表
        int len;//屏蔽ID个数
        if (excludeId != null && !excludeId.equals("")) {
            // Splits on a literal pipe; for example "55|58" excludes appIds "55" and "58".
            String[] excludeIds = excludeId.split("\\|");
            len = excludeIds.length;
            for (int i = 0; i < len; i++) {
                excludeIdList.add(excludeIds[i]);
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(respnseStr[0]);
            JSONObject dataJSonObj = jsonObject.getJSONObject("data");
            //设置底部门户信息
            String portalStr = getCurPortal();
            // Portal metadata is optional and has its own catch, so a bad portal does not abort
            // bar parsing.
            if (portalStr != null) {
                try {
                    JSONObject newObj = new JSONObject(portalStr);
                    if (!newObj.isNull("indexAppKey")) {
                        ts.setServerDef(newObj.optString("indexAppKey"));
                    }
                    if (!newObj.isNull("portalID")) {
                        ts.setPortalID(newObj.optString("portalID"));
                    }
                    if (!newObj.isNull("isShowCommonApp")) {
                        // showApps becomes true only when isShowCommonApp is 1 and the channel is
                        // not the Sc channel. When the key is absent, showApps is left untouched.
                        if (newObj.optInt("isShowCommonApp") == 1 && !ChannelUtil.getBaseInterface().isScChannel()) {
                            ts.setShowApps(true);
                        } else {
                            ts.setShowApps(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean hasContact = false;
            // The bar list and the expand list are parsed only inside this check. Without
            // navBarAttribute the setting has no buttons, and doInBackground treats it as a failed
            // parse.
            if (!dataJSonObj.isNull("navBarAttribute")) {//解析UI属性
                // Array form: the entries are per theme, and only those whose "theme" equals the
                // current display theme are applied; if several match, the later one wins.
                if (dataJSonObj.get("navBarAttribute") instanceof JSONArray) {
                    JSONArray array = dataJSonObj.getJSONArray("navBarAttribute");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        String style = object.optString("theme");
                        if (DisplayUtil.getCurrentTheme(BaseApplication.getInstance()).equals(style)) {
                            if (!object.isNull("titleColor")) {
                                // Colors arrive without a prefix, so "ff0000" becomes "#ff0000".
                                ts.setTitleColor("#" + object.optString("titleColor"));
                            }
                            if (!object.isNull("titleSelectedColor")) {
                                ts.setTitleSelectedColor("#" + object.optString("titleSelectedColor"));
                            }
                            if (!object.isNull("titleFontSize")) {
                                ts.setTitleFontSize(object.optString("titleFontSize"));
                            }
                            if (!object.isNull("bgImg")) {
                                ts.setBgImg(object.optString("bgImg"));
                            }
                            if (!object.isNull("bgColor")) {
                                ts.setBgColor("#" + object.optString("bgColor"));
                            }
                        }
                    }
                } else {
                    // Object form: applied as is, whatever the current theme.
                    JSONObject object = dataJSonObj.getJSONObject("navBarAttribute");
                    if (!object.isNull("titleColor")) {
                        ts.setTitleColor("#" + object.optString("titleColor"));
                    }
                    if (!object.isNull("titleSelectedColor")) {
                        ts.setTitleSelectedColor("#" + object.optString("titleSelectedColor"));
                    }
                    if (!object.isNull("titleFontSize")) {
                        ts.setTitleFontSize(object.optString("titleFontSize"));
                    }
                    if (!object.isNull("bgImg")) {
                        ts.setBgImg(object.optString("bgImg"));
                    }
                    if (!object.isNull("bgColor")) {
                        ts.setBgColor("#" + object.optString("bgColor"));
                    }
                }
                JSONArray barInfoArray = dataJSonObj.getJSONArray("navBarList");
                for (int i = 0; i < barInfoArray.length(); i++) {
                    JSONObject dataObj = (JSONObject) barInfoArray.getJSONObject(i);
                    // An entry is skipped when its appId is excluded, or when the channel filter
                    // accepts it and it carries isShow 0.
                    if (excludeIdList.contains(dataObj.optString("appId")) || (ChannelUtil.getBaseInterface().isThisFilter(dataObj) && dataObj.has("isShow") && dataObj.optInt("isShow") == 0)) {
                        continue;
                    }
                    String appId = dataObj.optString("appId");
                    // An appId "56" entry sets hasContact, which later decides the show_hander
                    // value.
                    if ("56".equals(appId)) {
                        hasContact = true;
                    }
                    BarInfo bf = new BarInfo();
                    bf.setAppId(appId);
                    bf.setAppKey(dataObj.optString("appKey"));
                    bf.setName(dataObj.optString("name"));
                    bf.setChTitle(dataObj.optString("chTitle"));
                    bf.setEnTitle(dataObj.optString("enTitle"));
                    bf.setSortNum(dataObj.optString("sortNum"));
                    bf.setVersion(dataObj.optString("version"));
                    //设置启动页面地址
                    if (dataObj.isNull("app")) {
                        MAppManager.getAppUrl(bf.getAppId());
                        // Without an "app" object the button is marked not to load a mid page.
                        // Otherwise the app JSON is kept as a string and loadMidPage is true.
                        bf.setLoadMidPage(false);
                    } else {
                        bf.setApp(dataObj.getJSONObject("app").toString());
                        bf.setLoadMidPage(true);
                    }

                    //普通黑图标
                    if (!dataObj.isNull("normalImage")) {
                        // The icon path is resolved against the M3 server, and each backslash
                        // becomes a slash, so "img\icon.png" becomes "img/icon.png". An empty path
                        // gives "".
                        bf.setNormalImageUrl(getAppIconUrl(dataObj.optString("normalImage"), bf.getAppId(), false).replaceAll("\\\\", "/"));
                    }
                    //默认的占位图
                    bf.setDefaultImagePath(getPlaceholderIcon(appId, false));

                    //选中状态图标
                    if (!dataObj.isNull("selectedImage")) {
                        bf.setSelectedImageUrl(getAppIconUrl(dataObj.optString("selectedImage"), bf.getAppId(), false).replaceAll("\\\\", "/"));
                    }
                    // Placeholders for both states are set whether or not image URLs were found.
                    bf.setDefaultSelectImagePath(getPlaceholderIcon(appId, true));

                    // Appended in server order; the list is sorted by sortNum further down.
                    ts.getBarButtons().add(bf);
                }

                //解析扩展导航条
                if (respnseStr.length > 1 && respnseStr[1] != null) {
                    JSONObject expandJsonObject = new JSONObject(respnseStr[1]);
                    JSONObject expandDataJSonObj = expandJsonObject.getJSONObject("data");
                    JSONArray expandBarInfoArray = expandDataJSonObj.getJSONArray("navBarList");
                    for (int i = 0; i < expandBarInfoArray.length(); i++) {
                        JSONObject dataObj = (JSONObject) expandBarInfoArray.getJSONObject(i);
                        if (excludeIdList.contains(dataObj.optString("appId")) || (ChannelUtil.getBaseInterface().isThisFilter(dataObj) && dataObj.has("isShow") && dataObj.optInt("isShow") == 0)) {
                            continue;
                        }
                        String appId = dataObj.optString("appId");
                        BarInfo bf = new BarInfo();
                        bf.setAppId(appId);
                        bf.setAppKey(dataObj.optString("appKey"));
                        bf.setName(dataObj.optString("name"));
                        bf.setChTitle(dataObj.optString("chTitle"));
                        bf.setEnTitle(dataObj.optString("enTitle"));
                        bf.setSortNum(dataObj.optString("sortNum"));
                        bf.setVersion(dataObj.optString("version"));
                        //设置启动页面地址
                        if (dataObj.isNull("app")) {
                            MAppManager.getAppUrl(bf.getAppId());
                            bf.setLoadMidPage(false);
                        } else {
                            bf.setApp(dataObj.getJSONObject("app").toString());
                            bf.setLoadMidPage(true);
                        }

                        //普通黑图标
                        if (!dataObj.isNull("normalImage")) {
                            bf.setNormalImageUrl(getAppIconUrl(dataObj.optString("normalImage"), bf.getAppId(), false).replaceAll("\\\\", "/"));
                        }
                        //默认的占位图
                        bf.setDefaultImagePath(getPlaceholderIcon(appId, false));

                        //选中状态图标
                        if (!dataObj.isNull("selectedImage")) {
                            bf.setSelectedImageUrl(getAppIconUrl(dataObj.optString("selectedImage"), bf.getAppId(), false).replaceAll("\\\\", "/"));
                        }
                        bf.setDefaultSelectImagePath(getPlaceholderIcon(appId, true));

                        // Expand entries are kept separate from the main bar buttons.
                        ts.getExpandButtons().add(bf);

                    }
                }
            }
            //将导航条排序
            Collections.sort(ts.getBarButtons(), (o1, o2) -> {
                // sortNum strings are compared as integers, so "2" sorts before "10". When either
                // value fails to parse, the comparator returns -1.
                try {
                    return Integer.valueOf(o1.getSortNum()).compareTo(Integer.parseInt(o2.getSortNum()));
                } catch (Exception e) {
                    return -1;
                }
            });
            // show_hander is stored as the inverse of hasContact: "false" when an appId "56"
            // button is present, "true" otherwise.
            if (hasContact) {
                LocalDataUtile.saveDataForKey("show_hander", "false", true, true);
            } else {
                LocalDataUtile.saveDataForKey("show_hander", "true", true, true);
            }
            //7.1以下的,更新底部导航键缓存
            if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
                // Below 7.1 the raw nav string is cached as lastNavBarList, which getLocalNavBar
                // falls back to.
                setLocalNavBar(respnseStr[0]);
            }
            //7.1及以上的,如没有底部按钮,或者仅有一个-20000的按钮,则替换为常用应用按钮
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
                // From 7.1 on, an empty bar, or a bar whose only button has appId "-20000", is
                // replaced by a single "commonapp" button with normalImageUrl "1".
                if (ts.getBarButtons().size() == 0 || (ts.getBarButtons().size() == 1 && "-20000".equals(ts.getBarButtons().get(0).getAppId()))) {
                    BarInfo be = new BarInfo();
                    be.setAppId("commonapp");
                    be.setNormalImageUrl("1");
                    ts.getBarButtons().clear();
                    ts.getBarButtons().add(be);
                }
            }
        } catch (Exception e) {
            // Returning null lets doInBackground try loadOldSetting when the server is below 7.1.
            LogUtils.e("服务器配置的导航条配置文件出错!" + respnseStr + "\n" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return ts;
    }

    /***
     * 获取Android预置的导航图片
     */
    private static int getPlaceholderIcon(String appId, boolean isSelect) {
        // Maps five appIds to dedicated drawables and everything else to a generic pair; isSelect
        // picks the selected variant. For example ("58", true) gives def_todo_sel and ("99",
        // false) gives def_def_def.
        int resId = 0;
        if ("55".equals(appId)) {
            if (isSelect) {
                resId = R.drawable.def_mes_sel;
            } else {
                resId = R.drawable.def_mes_def;
            }
        } else if ("58".equals(appId)) {
            if (isSelect) {
                resId = R.drawable.def_todo_sel;
            } else {
                resId = R.drawable.def_todo_def;
            }
        } else if ("52".equals(appId)) {
            if (isSelect) {
                resId = R.drawable.def_work_sel;
            } else {
                resId = R.drawable.def_work_def;
            }
        } else if ("62".equals(appId)) {
            if (isSelect) {
                resId = R.drawable.def_con_sel;
            } else {
                resId = R.drawable.def_con_def;
            }
        } else if ("56".equals(appId)) {
            if (isSelect) {
                resId = R.drawable.def_my_sel;
            } else {
                resId = R.drawable.def_my_def;
            }
        }


        if (resId != 0) {
            return resId;
        } else {
            return isSelect ? R.drawable.def_def_sel : R.drawable.def_def_def;
        }
    }


    /**
     * 尝试解析出本地文件地址,如果文件不存在则为null
     */
    private static String getFileUrl(String url) {
        // Only URLs that UrlInterceptParserUtil wants replaced are checked. The first seven
        // characters of the replaced URL are dropped to form a file path, and the replaced URL is
        // returned only if that file exists. Any other case, or an exception, gives null.
        if (UrlInterceptParserUtil.shouldRepalceLoadUrl(url)) {
            try {
                String replaceUrl = UrlInterceptParserUtil.ReplaceLoadUrl(url);
                String path = replaceUrl.substring(7);
                File file = new File(path);
                boolean exists = file.exists();
                if (exists) {
                    return replaceUrl;
                }
            } catch (Exception e) {
                //解析失败,返回null
            }
        }
        return null;
    }

    /**
     * An empty url gives "", leaving the icon to the caller's defaults; otherwise the URL is
     * resolved with getRequestM3Path. appId and isCheck do not affect the result.
     */
    private static String getAppIconUrl(String url, String appId, boolean isCheck) {
        if (TextUtils.isEmpty(url)) {//默认值由前端自己处理
            return "";
        }
        return M3UrlUtile.getRequestM3Path(url);
    }


    /**
     * 解析本地预置的旧版本导航配置
     */
    private static TabSetting loadOldSetting(String excludeId) {
        // Reads tabConfig/m3TabConfig.json from the local package of app "52". It returns null
        // when that app is absent, and JSON errors are also turned into null.
        try {
            TabSetting ts = new TabSetting();
            List<String> excludeIdList = new ArrayList<String>();
            int len;
            if (excludeId != null && !excludeId.equals("")) {
                String[] excludeIds = excludeId.split("\\|");
                len = excludeIds.length;
                for (int i = 0; i < len; i++) {
                    excludeIdList.add(excludeIds[i]);
                }
            }
            AppBean bean = MAppManager.getAppInfo("52");
            boolean isHaveContactFlag = false;
            if (bean == null) {
                return null;
            }
            String bundle = bean.getAppPath();
            // The first seven characters of the app path are dropped to get a directory; the font
            // and config files are expected in its tabConfig folder.
            String path = bundle.substring(7, bundle.length());
            String ttfPath = path + "/tabConfig/m3TabFont.ttf";
            String fileName = path + "/tabConfig/m3TabConfig.json";
            StringBuilder response = FileUtils.readFile(fileName, "utf-8");
            JSONTokener jsonParser = new JSONTokener(response.toString());
            // The config must start with a JSON object; nextValue returns whatever value comes
            // first.
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            JSONObject taBarAttribute = jsonObject.getJSONObject("tabBarAttribute");
            // optString gives "" for missing keys, so a missing color becomes just "#".
            ts.setIconNormalColor("#" + taBarAttribute.optString("iconNormalColor"));
            ts.setIconSelectedColor("#" + taBarAttribute.optString("iconSelectedColor"));
            ts.setTitleColor("#" + taBarAttribute.optString("titleColor"));
            ts.setTitleSelectedColor("#" + taBarAttribute.optString("titleSelectedColor"));
            ts.setTitleFontName(taBarAttribute.optString("titleFontName"));
            ts.setTitleFontSize(taBarAttribute.optString("titleFontSize"));
            ts.setClassType(taBarAttribute.optString("classType"));
            ts.setTtfPath(ttfPath);

            JSONArray itemAttributes = jsonObject.getJSONArray("itemAttributes");
            for (int j = 0; j < itemAttributes.length(); j++) {
                // The old format uses "appID", not "appId", for both exclusion and the button id.
                if (excludeIdList.contains(itemAttributes.getJSONObject(j).optString("appID"))) {
                    continue;
                }
                String appId = itemAttributes.getJSONObject(j).optString("appID");
                if ("56".equals(appId)) {
                    isHaveContactFlag = true;
                }
                BarInfo bf = new BarInfo();
                bf.setAppId(appId);
                bf.setChHansTitle(itemAttributes.getJSONObject(j).optString("chHansTitle"));
                bf.setChTitle(itemAttributes.getJSONObject(j).optString("chTitle"));
                bf.setEnTitle(itemAttributes.getJSONObject(j).optString("enTitle"));
                bf.setVersion(itemAttributes.getJSONObject(j).optString("version"));
                bf.setClassType(itemAttributes.getJSONObject(j).optString("classType"));
                //普通黑图标
                String normalCharValue = itemAttributes.getJSONObject(j).optString("normalImage");
                // The image values are hexadecimal code points turned into one-character strings;
                // for example "e601" parses to 58881 and becomes the single character U+E601.
                bf.setNormalImage(new String(Character.toChars(Integer.parseInt(normalCharValue, 16))));

                //选中状态图标
                String selectedCharValue = itemAttributes.getJSONObject(j).optString("selectedImage");
                bf.setSelectedImage(new String(Character.toChars(Integer.parseInt(selectedCharValue, 16))));


                if (!itemAttributes.getJSONObject(j).isNull("normalImageUrl")) {
                    bf.setNormalImageUrl(itemAttributes.getJSONObject(j).optString("normalImageUrl"));
                }
                if (!itemAttributes.getJSONObject(j).isNull("selectedImageUrl")) {
                    bf.setSelectedImageUrl(itemAttributes.getJSONObject(j).optString("selectedImageUrl"));
                }
                //默认的占位图
                bf.setDefaultImagePath(getPlaceholderIcon(bf.getAppId(), false));
                bf.setDefaultSelectImagePath(getPlaceholderIcon(bf.getAppId(), true));
                // Configured image URLs are kept only when getFileUrl maps them to an existing
                // local file; otherwise they are set to null.
                if (!TextUtils.isEmpty(bf.getNormalImageUrl())) {
                    String fileUrl = getFileUrl(bf.getNormalImageUrl());
                    if (TextUtils.isEmpty(fileUrl)) {
                        fileUrl = null;
                    }

                    bf.setNormalImageUrl(fileUrl);
                }
                if (!TextUtils.isEmpty(bf.getSelectedImageUrl())) {
                    String fileUrl = getFileUrl(bf.getSelectedImageUrl());
                    if (TextUtils.isEmpty(fileUrl)) {
                        fileUrl = null;
                    }

                    bf.setSelectedImageUrl(fileUrl);
                }
                ts.getBarButtons().add(bf);
            }
            // Same show_hander rule as loadNewSetting: "false" when appId "56" was seen.
            if (isHaveContactFlag) {
                LocalDataUtile.saveDataForKey("show_hander", "false", true, true);
            } else {
                LocalDataUtile.saveDataForKey("show_hander", "true", true, true);
            }
            return ts;
        } catch (JSONException e) {
            LogUtils.e("本地配置的导航条配置文件出错!");
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 7.1及以上版本首次执行时,清除本地缓存的默认首页
     */
    private static void updateUnder260DefaultFirst() {
        // From 7.1 on, this deletes the DEF default-index key from both LocalDataUtile stores
        // once. It then sets "260DefaultFirstUpdated", so later loads skip the deletion.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
            String flag = LocalDataUtile.getDataForKey("260DefaultFirstUpdated", true, true);
            if (!"true".equals(flag)) {
                LocalDataUtile.deleteLoaclDataByKey(true, true, new String[]{DEF});
                LocalDataUtile.deleteLoaclDataByKey(true, new String[]{DEF});
                LocalDataUtile.saveDataForKey("260DefaultFirstUpdated", "true", true, true, true);
            }
        }
    }


    /**
     * From 7.1 on, this posts portalID and indexAppKey to set the server-side default page.
     * portalID comes from staticTabSetting when a load has finished, else from the current portal,
     * else it is omitted. Below 7.1 it reports success without a request. The callback must be
     * non-null.
     */
    public static void updateDefApp(String appKey, CMPResultCallback<String> cmpResultCallback) {
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
            JSONObject params = new JSONObject();
            try {
                TabSetting tabSetting = staticTabSetting;
                if (tabSetting != null) {
                    params.put("portalID", tabSetting.getPortalID());
                } else {
                    String portalStr = getCurPortal();
                    JSONObject portal = portalStr == null ? null : new JSONObject(portalStr);
                    if (portal != null && !portal.isNull("portalID")) {
                        params.put("portalID", portal.optString("portalID"));
                    }
                }
                params.put("indexAppKey", appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestM3Path("/seeyon/rest/m3/navbar/customNavBarIndex"), params.toString(), new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String data) {
                    cmpResultCallback.onSuccess("");
                }

                @Override
                public void onError(JSONObject error) {
                    // Server errors are reported as code 100 carrying the response's "message".
                    cmpResultCallback.onError(new CMPErrorCode(100, error.optString("message"), ""));
                }
            });
        } else {
            cmpResultCallback.onSuccess("");
        }
    }

    /**
     * Key under which the task stores the final TabSetting JSON.
     */
    public static final String TAG_LAST_NAR_BAR = "lastNarBar";

    /**
     * 返回底部导航菜单 的data部分
     */
    public static String getLocalNavBar() {
        // Prefers the current portal's navBar, converted by getReturnData. Otherwise it reads
        // lastNavBarList from the three-argument store and, only if that returns null, from the
        // two-argument one.
        String localNavBar = null;
        try {
            String navStr;
            String portalStr = getCurPortal();
            if (portalStr != null) {
                JSONObject newObj = new JSONObject(portalStr);
                JSONObject navBarJonObj = newObj.optJSONObject("navBar");
                if (navBarJonObj != null) {
                    JSONObject returnData = AppConfingManager.getReturnData(navBarJonObj);
                    navStr = returnData.toString();
                    localNavBar = navStr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (localNavBar == null || localNavBar.isEmpty()) {
            localNavBar = LocalDataUtile.getDataForKey("lastNavBarList", true, true);
            if (localNavBar == null)
                localNavBar = LocalDataUtile.getDataForKey("lastNavBarList", true);
        }
        return localNavBar;
    }


    /**
     * 返回更多底部导航菜单 的data部分
     */
    public static String getLocalExpandNavBar() {
        // Unlike getLocalNavBar, there is no cached fallback: without a current portal holding
        // expandNavBar it returns null.
        String localNavBar = null;
        try {
            String navStr;
            String portalStr = getCurPortal();
            if (portalStr != null) {
                JSONObject newObj = new JSONObject(portalStr);
                JSONObject navBarJonObj = newObj.optJSONObject("expandNavBar");
                if (navBarJonObj != null) {
                    JSONObject returnData = AppConfingManager.getReturnData(navBarJonObj);
                    navStr = returnData.toString();
                    localNavBar = navStr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localNavBar;
    }


    @Deprecated
    public static void setLocalNavBar(String navBarStr) {
        // Writes the raw string that getLocalNavBar falls back to under lastNavBarList.
        LocalDataUtile.saveDataForKey("lastNavBarList", navBarStr, true, true, true);
    }


    /**
     * Has effect only when there is no current portal; with a portal, getLocalDefaultIndex takes
     * indexAppKey from it instead. A null index is also written through the four-argument
     * overload.
     */
    public static void setLocalDefaultIndex(String index) {
        String portalStr = getCurPortal();
        if (portalStr == null) {
            LocalDataUtile.saveDataForKey(DEF, index, true, true, true);
            if (index == null) {
                LocalDataUtile.saveDataForKey(DEF, null, true, true);
            }
        }
    }

    /**
     * Default-index key, cleared once from both stores by updateUnder260DefaultFirst.
     */
    private static final String DEF = "defaultIndex_n";

    /**
     * Returns the portal's indexAppKey. optString gives "" when it is missing, which falls through
     * to DEF in the three-argument store and then in the two-argument store.
     */
    public static String getLocalDefaultIndex() {
        String portalStr = getCurPortal();
        String defaultIndex = null;
        if (portalStr != null) {
            try {
                JSONObject newObj = new JSONObject(portalStr);
                defaultIndex = newObj.optString("indexAppKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(defaultIndex)) {
            defaultIndex = LocalDataUtile.getDataForKey(DEF, true, true);
            if (defaultIndex == null)
                defaultIndex = LocalDataUtile.getDataForKey(DEF, true);
        }

        return defaultIndex;
    }


    /**
     * Stores the portal list JSON array string that getCurPortal reads.
     */
    public static void setPortal(String portal) {
        CMPSharedPreferenceUtil.saveValue("portalList", portal);

    }

    public static String getPortal() {
        return CMPSharedPreferenceUtil.getStringValue("portalList");
    }

    /**
     * Returns the first portal of the stored array as a string. It returns null for an empty
     * array, for a missing or unparseable value, or when the first element is not an object,
     * because the cast failure is caught.
     */
    public static String getCurPortal() {
        String portal = getPortal();
        try {
            JSONArray portalList = new JSONArray(portal);
            if (portalList.length() > 0) {
                JSONObject portalData = (JSONObject) portalList.get(0);
                return portalData.toString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


}
