/*
 * Checks at sign-in which app packages of the current server need fetching, downloads them through
 * DownLoadManager and installs each into its module folder with a new record in MAppManager. A
 * check runs on its own thread: request posts the installed packages, saves what the answer says
 * about the server, then starts one download per listed package. Each finished download is
 * MD5-checked and installed, and the run ends once installed reaches total. The methods share
 * static state keyed by groupKey, which every callback compares with its own key, so work of a
 * cancelled or ended run is dropped. Listener calls are posted to the main thread, and a failed
 * package keeps the run open until retry fetches it again.
 */
package com.rentedex.cmp.manager.updateapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.TimeUtil;
import com.rentedex.cmp.common.utils.ZipUtils;
import com.rentedex.cmp.downloadManagement.DownLoadManager;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.UpdateServer;
import com.rentedex.cmp.m3_base.db.object.AppInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.CMPDecoupledUtil;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.m3_base.utils.ManagerAppUtile;
import com.rentedex.cmp.m3_base.utils.ManifestUtile;
import com.rentedex.cmp.plugins.file.ui.Md5Utility;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * The app-package check at sign-in: asks the server which packages differ from the installed ones,
 * downloads those (three at a time, MD5 checked) and installs each into its module folder with its
 * record in MAppManager. DownloadListeners hear the start and then the finish or the error;
 * UpdateListeners follow the progress while it runs. Packages that change later are fetched in the
 * background by CMPBackgroundCheckUpdate.
 */
public class CMPCheckUpdate {
    /** An update prompt is on screen: the start screens wait with the main screen. */
    public static final AtomicBoolean isUpdateShow = new AtomicBoolean(false);
    /**
     * Every listener call is posted through this, so listeners run on the main thread whichever
     * worker or download thread reports.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Download listeners hear one outcome and are dropped, since fail, end and cancel clear this
     * list; update listeners stay through failures until end or cancel.
     */
    private static final List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<>();
    private static final List<UpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    /**
     * Downloads that failed in the open run. retry takes them out and starts them again, and check
     * empties the list when a new run begins. Copy-on-write lists let the main thread iterate
     * while download threads add.
     */
    private static final List<DownLoadManager.ActionInfo> failed = new CopyOnWriteArrayList<>();
    /**
     * Packages installed so far in the open run; the run ends with code 0 once this reaches total.
     */
    private static final AtomicInteger installed = new AtomicInteger();
    /** The running check's download group, null when none runs. */
    private static volatile String groupKey;
    /**
     * Number of packages the server listed; it stays 0 until the answer has been read.
     */
    private static volatile int total;
    /**
     * Last failure message, handed to update listeners that join after the failure.
     */
    private static volatile String errorMsg = "";

    public static void check(DownloadListener listener) {
        // Uses a 30-second request timeout and no session cookie handling.
        check(listener, 30000, false);
    }

    /**
     * Starts the check unless one of this server runs (the listener then hears that one's end); one
     * of another server is cancelled. isAutoLogin: a token sign-in, whose session takes the
     * server's new session cookie.
     */
    public static synchronized void check(DownloadListener listener, long timeout, boolean isAutoLogin) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        if (server == null) {
            if (listener != null) listener.isDownloadError(-1);
            return;
        }
        // The key allows one run per server: it joins base URL and server ID, and it also names
        // the download group that cancel stops.
        String key = server.getBaseUrl() + server.getServerID() + "_check";
        // A run for another server is stopped first; cancel also clears that run's listeners, so
        // only the new listener is kept.
        if (groupKey != null && !groupKey.equals(key)) cancel();
        if (listener != null) downloadListeners.add(listener);
        // The same server is already running: the listener waits for that run's end, and any
        // failed downloads are started again instead of starting a second run.
        if (groupKey != null) {
            if (!failed.isEmpty()) retry();
            return;
        }
        // State is reset before the thread starts, so listeners added from here on see this run's
        // state, not the previous run's.
        groupKey = key;
        failed.clear();
        installed.set(0);
        total = 0;
        errorMsg = "";
        new Thread(() -> request(key, server, timeout, isAutoLogin)).start();
    }

    private static void request(String key, ServerInfo server, long timeout, boolean isAutoLogin) {
        String serverUrl = server.getServerurl();
        // Servers older than NO_PROXY_SERVICE_VERSION get /mobile_portal inserted before the
        // context path, unless the stored URL already contains it.
        String url = serverUrl + (ServerInfoManager.compare(server.getServerVersion(), FeatureSupportControl.NO_PROXY_SERVICE_VERSION) < 0
                && !serverUrl.contains("/mobile_portal") ? "/mobile_portal" : "") + server.getContextPath()
                + "/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android";
        Result result;
        // The body is the current server's installed packages as JSON; try-with-resources closes
        // the response on every path.
        try (Response response = OkHttpRequestUtil.postSyncResponse(true, url,
                GsonUtil.toJson(MAppManager.getCurrentServierAllCheckUpdateAppInfoBean()), timeout,
                "application/json", HeaderUtile.getDefHander(), false)) {
            if (isAutoLogin) keepSession(response);
            result = GsonUtil.fromJson(response.body().string(), Result.class);
        } catch (Exception e) {
            // Only a run that is still current reports code 13; a cancelled run ends without
            // telling anyone.
            if (key.equals(groupKey)) end(13, e.toString());
            return;
        }
        // cancel, or a check for another server, may have replaced the run while the request was
        // out; the answer is then dropped.
        if (!key.equals(groupKey)) return;
        if (result == null || result.data == null) {
            end(-1, "数据错误。");
            return;
        }
        // Server data is saved before the list is looked at, so even an empty list updates the
        // version, URL and flags.
        saveServerData(server, result.data);
        List<DownloadAppInfo> list = result.data.list == null ? new ArrayList<>() : result.data.list;
        total = list.size();
        if (total == 0) {
            end(0, null);
            return;
        }
        for (DownloadAppInfo info : list) {
            // Every md5 is checked before any download starts, because it becomes a file name and
            // part of the download URL. Only letters, digits and underscores pass, and one bad
            // value fails the whole run.
            if (info.md5 == null || !info.md5.matches("\\w+")) {
                end(-1, "invalid package md5: " + info.md5);
                return;
            }
        }
        // A snapshot of the current listeners is taken here, because the post runs later on the
        // main thread.
        List<DownloadListener> starting = new ArrayList<>(downloadListeners);
        MAIN.post(() -> {
            for (DownloadListener l : starting) l.isDownloadStart();
        });
        List<String> appIds = new ArrayList<>();
        for (DownloadAppInfo info : list) appIds.add(info.appId);
        MAppManager.setDownloadApp(true, appIds, null);
        // At most three downloads of this group run at once.
        DownLoadManager.setMaxDownloadingSize(key, 3);
        // Zips go to a cache folder for each server, and each file is named by its md5.
        File cache = new File(FilePathUtils.getDataCache(BaseApplication.getInstance()), "zip" + server.getServerID() + "check");
        for (DownloadAppInfo info : list) {
            DownLoadManager.ActionInfo action = new DownLoadManager.ActionInfo();
            String origin = server.getServerurl() + M3UrlUtile.getVersionedUrlPath("/api/mobile/app/download/")
                    + info.appId + "?checkCode=" + info.md5;
            action.setFileDownload(new File(cache, info.md5 + ".zip"));
            action.setPath(origin);
            action.setFilename(info.md5 + ".zip");
            action.setGroupKey(key);
            // fileId and appId travel in the ext data; retry reads the appId back from here and
            // the md5 from the file name.
            action.getExtData().setFileId(origin);
            action.getExtData().setAppId(info.appId);
            // Each download gets three automatic retries, is not stored in the download database,
            // and replaces an existing file of the same name.
            action.setAutoRetryTime(3);
            action.setSaveInfoToDb(false);
            action.setDeleteIfExist(true);
            // downloadType 1 also gives DownLoadManager a reload URL on the server's downloadUrl
            // endpoint, carrying the package's md5.
            if (info.downloadType == 1) {
                action.setReloadUrl(server.getServerurlForRentedex() + "/rest/m3/appManager/downloadUrl/" + info.appId + "?md5=" + info.md5);
            }
            download(key, action, info);
        }
    }

    private static void download(String key, DownLoadManager.ActionInfo action, DownloadAppInfo info) {
        DownLoadManager.startDownload(action, new DownLoadManager.DownloadListener(false) {
            @Override
            public void onFinish(String savePath) {
                // Downloads of a cancelled or ended run finish without being installed.
                if (!key.equals(groupKey)) return;
                File zip = new File(savePath);
                try {
                    // The file must match the md5 the server listed, compared ignoring case; a
                    // mismatch is handled like a failed install.
                    if (!info.md5.equalsIgnoreCase(Md5Utility.getFileMD5(zip))) {
                        throw new Exception(info.appId + ".zip应用包校验失败");
                    }
                    install(zip, info.md5);
                } catch (Exception e) {
                    LogUtils.e("CMPCheckUpdate", e.toString());
                    // The package goes to failed and installed is not raised, so the run stays
                    // open until a retry installs it.
                    fail(action, e.getMessage());
                    return;
                } finally {
                    // The zip is deleted whether or not the install succeeded; a retry downloads
                    // it anew.
                    zip.delete();
                }
                // progress runs before the increment, so it adds one itself: with total 4, the
                // third install reports done 3 and 75%.
                progress();
                if (installed.incrementAndGet() >= total) end(0, null);
            }

            @Override
            public void onError(JSONObject e) {
                if (key.equals(groupKey)) fail(action, info.appId + ".zip应用包下载失败：" + (e == null ? "" : e.optString("message")));
            }
        }, true);
    }

    /** Unzips the package and moves it into its module folder, replacing the record of its name. */
    private static void install(File zip, String md5) throws Exception {
        // Unpacks into a temp folder named by md5, emptied first so that leftovers of an earlier
        // attempt do not mix in.
        File temp = new File(FilePathUtils.getDataCache(BaseApplication.getInstance()), md5);
        FileUtils.deleteFile(temp.getPath());
        try {
            ZipUtils.newUnZipFiles(zip.getPath(), temp.getPath(), null);
            JSONObject manifest = ManifestUtile.getManifest(temp.getPath());
            String team = manifest.optString("team");
            String bundle = manifest.optString("bundleName");
            // The module folder name joins the md5 of bundle and team with team and bundle, in the
            // form hash_team_bundle.
            File module = FilePathUtils.getMoudle(BaseApplication.getInstance(),
                    ManagerAppUtile.getAppFileNameMD5(bundle, team) + "_" + team + "_" + bundle);
            FilePathUtils.replaceDirectory(temp, module);
            MAppManager.deleteRecord(team, bundle);
            AppInfo app = new AppInfo();
            app.setDownloadTime(TimeUtil.getCurrentTimeStamp());
            app.setName(bundle);
            app.setAppId(manifest.optString("appId"));
            app.setDomain(team);
            app.setUrlSchemes(manifest.optString("urlSchemes"));
            app.setPath("file://" + module.getPath());
            app.setVersion(manifest.optString("version"));
            app.setAppZipMd5(md5);
            app.setPresetVersion(M3StaticValue.CHECK_UPDATE_VERSION);
            // The record belongs to the current server, or to "def" when none is set.
            ServerInfo server = ServerInfoManager.getServerInfo();
            app.setServerID(server == null ? "def" : server.getServerID());
            // Marks packages whose manifest has an automerge section; after a successful run, end
            // merges the HTML.
            app.setExtend1(manifest.has("automerge") ? "true" : null);
            app.setExtend2("");
            MAppManager.saveAppInfo(app);
        } finally {
            // The temp folder is removed on every path, including a failed unzip or a failed
            // manifest read.
            FileUtils.deleteFile(temp.getPath());
        }
    }

    private static void fail(DownLoadManager.ActionInfo action, String message) {
        // The action is kept for retry, and the message is kept for listeners that join later.
        failed.add(action);
        errorMsg = message;
        MAIN.post(() -> {
            for (UpdateListener l : updateListeners) l.onError(message);
            // Download listeners hear -1 once and are dropped, while update listeners stay to see
            // a retry finish. groupKey stays set, so a later check call retries instead of
            // starting over.
            for (DownloadListener l : downloadListeners) l.isDownloadError(-1);
            downloadListeners.clear();
        });
    }

    private static void progress() {
        int done = installed.get() + 1;
        // The percentage is capped at 99, so 100% comes only with the finish: done 4 of 4 shows
        // 99%.
        String percent = String.valueOf(total == 0 ? 100 : Math.min(99, done * 100 / total));
        MAppManager.updateProcess = percent + "%";
        MAIN.post(() -> {
            for (UpdateListener l : updateListeners) l.onChange(done, total, percent);
        });
    }

    /** Ends the run: code 0 finished, else the error (13: the server gave no answer). */
    private static synchronized void end(int code, String message) {
        // groupKey is cleared first, so download callbacks that are still arriving see a different
        // key and are ignored.
        groupKey = null;
        MAppManager.setDownloadApp(false, null, null);
        if (code == 0) {
            // On success only, the app list is reloaded and automerge runs; a merge error is
            // logged and does not turn the run into a failure.
            MAppManager.resetStaticApps();
            try {
                AutomergeHtmlUtile.automereHtml(AutomergeHtmlUtile.getMereInfo());
            } catch (Exception e) {
                LogUtils.e("CMPCheckUpdate", "合并客开代码错误;" + e);
            }
        } else {
            errorMsg = message;
        }
        // The lists are copied and emptied before posting, so each listener hears the end once,
        // and listeners added while the post waits belong to the next run.
        List<DownloadListener> downloads = new ArrayList<>(downloadListeners);
        List<UpdateListener> updates = new ArrayList<>(updateListeners);
        downloadListeners.clear();
        updateListeners.clear();
        MAIN.post(() -> {
            for (DownloadListener l : downloads) {
                if (code == 0) l.isDownloadFinish(true);
                else l.isDownloadError(code);
            }
            for (UpdateListener l : updates) {
                if (code == 0) l.onFinish();
                else l.onError(message);
            }
        });
    }

    /** Keeps the server's new session cookie and headers for a token sign-in. */
    private static void keepSession(Response response) {
        String cookie = response.header("Set-Cookie");
        SessionInfo session = CookieManager.getSession();
        // Only a Set-Cookie that starts with JSESSIONID is applied, and only when a stored session
        // holds a token.
        if (cookie == null || !cookie.startsWith("JSESSIONID=") || session == null || TextUtils.isEmpty(session.getToken())) return;
        int end = cookie.indexOf(';');
        // The value runs to the first semicolon: "JSESSIONID=ab12; Path=/" gives "ab12", and a
        // cookie without a semicolon keeps the whole rest.
        session.setJsessionId(cookie.substring("JSESSIONID=".length(), end < 0 ? cookie.length() : end));
        CookieManager.setSession(session);
        // All response headers are kept in the default headers' cache.
        HeaderUtile.setCacheMapHander(response.headers().toMultimap());
    }

    /** What the answer tells of the server: version, update server, product edition, required apps. */
    private static void saveServerData(ServerInfo server, Data data) {
        try {
            if (data.updateServer != null) server.setUpdateServer(data.updateServer);
            if (!TextUtils.isEmpty(data.serverVersion)) {
                // With a server version in the answer, the server URL is rebuilt from scheme, host
                // and port for that version, then written into both the stored server answer and
                // the server's fields.
                JSONObject result = new JSONObject(server.getServerResult() == null ? "{}" : server.getServerResult());
                String url = ServerInfoManager.getServerUrl(server.getScheme(), server.getHost(), server.getPort(), data.serverVersion);
                result.put("serverVersion", data.serverVersion).put("serverurl", url).put("version", data.serverVersion)
                        .put("forceSystemWebview", data.forceSystemWebview);
                server.setServerResult(result.toString());
                server.setServerVersion(data.serverVersion);
                server.setServerurl(url);
            }
            // forceSystemWebview is applied on every answer, while rotation changes only when the
            // answer includes it.
            server.forceSystemWebview = data.forceSystemWebview;
            if (data.deviceAllowRotation != null) server.setAllowRotation(data.deviceAllowRotation);
            // The server is saved back only when a current server is set.
            if (ServerInfoManager.getServerInfo() != null) ServerInfoManager.setServerInfo(server);
        } catch (Exception e) {
            LogUtils.e("CMPCheckUpdate", e.toString());
        }
        // These writes happen even if the server update above failed; must_update_app holds the
        // string "null" when the list is empty.
        CMPSharedPreferenceUtil.saveValue("v5ProductType", data.productEdition == null ? "" : GsonUtil.toJson(data.productEdition), true, false);
        LocalDataUtile.saveDataForKey("app_should_request_update_shell", "true", true, false);
        LocalDataUtile.saveDataForKey("must_update_app", data.list == null || data.list.isEmpty() ? "null" : GsonUtil.toJson(data.list), true, false);
    }

    /** Stops the running check; its listeners hear nothing more. */
    public static synchronized void cancel() {
        // groupKey is cleared before cancelling, so finishes and errors already under way are
        // ignored; the failed list is left for check to clear.
        String key = groupKey;
        groupKey = null;
        if (key != null) DownLoadManager.cancelAll(key);
        MAppManager.setDownloadApp(false, null, null);
        downloadListeners.clear();
        updateListeners.clear();
    }

    /** Whether a check runs (packages are being fetched or installed). */
    public static boolean isUpdating() {
        return groupKey != null;
    }

    /** Whether the first packages of this server are yet to come, which the sign-in check fetches. */
    public static boolean isFirstCheck() {
        // True while a run is open, or when no packages of this server are recorded as installed.
        return isUpdating() || MAppManager.getCurrentServierAllCheckUpdateAppInfoBean().isEmpty();
    }

    /** Downloads the failed packages again. */
    public static void retry() {
        String key = groupKey;
        if (key == null) return;
        // The failed list is copied and emptied first, so packages that fail again during this
        // retry go back into it.
        List<DownLoadManager.ActionInfo> again = new ArrayList<>(failed);
        failed.clear();
        for (DownLoadManager.ActionInfo action : again) {
            DownloadAppInfo info = new DownloadAppInfo();
            info.appId = action.getExtData().getAppId();
            // Rebuilds the package from the action: appId from the ext data and md5 from the file
            // name, so "abc.zip" gives "abc".
            info.md5 = action.getFilename().replace(".zip", "");
            // Each retry gets three fresh automatic retries.
            action.setAutoRetryTime(3);
            download(key, action, info);
        }
    }

    public static boolean hasUpdateListener(UpdateListener listener) {
        return updateListeners.contains(listener);
    }

    /**
     * Follows the running check, starting with its progress now; without one the listener hears
     * the finish at once. isActive: a failed check is retried.
     */
    public static void addCMPUpdateListener(UpdateListener listener, boolean isActive) {
        // With no run open, the listener hears the finish at once and is not kept.
        if (!isUpdating()) {
            listener.onFinish();
            return;
        }
        updateListeners.add(listener);
        int done = installed.get();
        // Unlike progress, this reports the installs done so far without the +1 or the 99 cap: 1
        // of 4 gives "25", and it gives "0" before the list is known.
        listener.onChange(done, total, String.valueOf(total == 0 ? 0 : done * 100 / total));
        if (!failed.isEmpty()) {
            // isActive retries the failed downloads; otherwise the listener hears the last failure
            // message at once.
            if (isActive) retry();
            else listener.onError(errorMsg);
        }
    }

    public static void removeCMPUpdateListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    /** Checks the client's own update (the shell) that the last package check asked for. */
    public static void shellUpdate(CallbackContext callbackContext) {
        // The flag that saveServerData sets is cleared before the check, and the check runs only
        // when an activity is on top.
        LocalDataUtile.saveDataForKey("app_should_request_update_shell", "false", true, false);
        Activity top = BaseApplication.getInstance().getTopActivity();
        if (top != null) CMPDecoupledUtil.checkShellUpdate(top, callbackContext);
    }

    /** Offers again the optional client updates the user put off ("SHOW_UPDATE_" + version). */
    public static void clearOptionalUpdateFlag() {
        android.content.SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences();
        android.content.SharedPreferences.Editor editor = preferences.edit();
        // Each key with the prefix is removed, and apply writes the change in the background.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith("SHOW_UPDATE_")) editor.remove(entry.getKey());
        }
        editor.apply();
    }

    /** Hears a check: its downloads start, it finishes, or it fails (13: no answer). */
    public interface DownloadListener {
        void isDownloadStart();

        /**
         * This class passes only true.
         */
        void isDownloadFinish(boolean isFinish);

        /**
         * Codes from this class: -1 for no server, bad data or a failed package, and 13 when the
         * request itself failed.
         */
        void isDownloadError(int errorCode);
    }

    /** Follows a check: done of total packages with the percentage, the finish or an error. */
    public interface UpdateListener {
        void onChange(int done, int total, String progress);

        void onFinish();

        void onError(String message);
    }

    /** The server's answer to the app-list request. */
    public static class Result {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private UpdateServer updateServer;
        private String serverVersion;
        /**
         * The field is primitive, so it is false unless the answer sets it; saveServerData copies
         * it on every answer.
         */
        private boolean forceSystemWebview;
        /**
         * The field is boxed, so it is null when absent, and the server's rotation setting is then
         * left unchanged.
         */
        private Boolean deviceAllowRotation;
        private Object productEdition;
        private int interactivePopGesture;
        private ArrayList<DownloadAppInfo> list;

        public UpdateServer getUpdateServer() {
            return updateServer;
        }

        public String getServerVersion() {
            return serverVersion;
        }

        public boolean getForceSystemWebview() {
            return forceSystemWebview;
        }

        public Boolean getDeviceAllowRotation() {
            return deviceAllowRotation;
        }

        public Object getProductEdition() {
            return productEdition;
        }

        public int getInteractivePopGesture() {
            return interactivePopGesture;
        }

        public ArrayList<DownloadAppInfo> getList() {
            return list;
        }
    }

    /** A package to fetch: its app, the zip's MD5 and how (1: from the address downloadUrl gives). */
    public static class DownloadAppInfo {
        private String appId;
        private String md5;
        /**
         * The value is 0 unless set; only 1 adds a reload URL in request.
         */
        private int downloadType;

        public String getAppId() {
            return appId;
        }

        public String getMd5() {
            return md5;
        }

        public int getDownloadType() {
            return downloadType;
        }
    }

    /** A package whose zip did not unpack, to fetch again. */
    public static class UnzipFailed {
        private final String md5;
        private final DownLoadManager.ActionInfo actionInfo;

        public UnzipFailed(String md5, DownLoadManager.ActionInfo actionInfo) {
            this.md5 = md5;
            this.actionInfo = actionInfo;
        }

        public String getMd5() {
            return md5;
        }

        public DownLoadManager.ActionInfo getActionInfo() {
            return actionInfo;
        }
    }

    public static class UpdateAppException extends Exception {
        public UpdateAppException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
