/*
 * Runs file downloads on a shared thread pool, grouped by key, and reports to each listener on the
 * main thread or on the worker thread. startDownload registers a Task in its Group under the
 * groups lock and either runs it or parks it in the group's waiting queue. run loops over download
 * attempts, and finish moves the task out of running (into failed when it failed) and hands the
 * freed place to the next waiting task. All group state is read and changed only while
 * synchronized on groups. cancelAll removes a group, so later finish and progress calls for its
 * tasks find nothing and stop.
 */
package com.rentedex.cmp.downloadManagement;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.network.NetworkUtils;
import com.rentedex.cmp.lib_http.OkHttpUtil;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files to a path. Downloads belong to a group (ActionInfo.groupKey): a group runs at
 * most a set number at once and queues the rest, may be kept off mobile data, and can be retried
 * or cancelled as a whole. A download that gets no answer is tried again autoRetryTime times
 * before its listener hears the error; a finished one is recorded by DownloadedFileInfoManager unless
 * saveInfoToDb is off.
 */
public class DownLoadManager {
    /**
     * Listener calls with callback set, and every map-listener call, are posted here so they run
     * on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool grows a thread per running task, and a task keeps its thread for all of its
     * attempts.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Keyed by key(groupKey), so a null key and the key "" share one group; every access is
     * synchronized on this map.
     */
    private static final Map<String, Group> groups = new HashMap<>();
    /**
     * Copy-on-write, so the main thread can iterate it while addMapListener adds from another
     * thread.
     */
    private static final List<OnMapProgressListener> mapListeners = new CopyOnWriteArrayList<>();

    /** What to download, where to, and how. */
    public static class ActionInfo {
        /**
         * When set, the download is saved here; otherwise it is saved under the app cache
         * directory as filename.
         */
        public File fileDownload;
        /**
         * The download URL, used as is unless reloadUrl answers with another.
         */
        public String path;
        public String filename;
        public String groupKey;
        /**
         * Non-null unless set so; the download code and DownloadedFileInfoManager both skip it
         * when null.
         */
        public ActionExtBean extData = new ActionExtBean();
        public Map<String, String> headers;
        /** A URL that answers with the address to download from, asked first when set. */
        public String reloadUrl;
        /**
         * Extra attempts after a failure with no server answer; 2 gives three tries in all.
         */
        public int autoRetryTime;
        public boolean saveInfoToDb = true;
        /**
         * When false, an existing file at the target is kept and the download takes the first free
         * name(n) beside it.
         */
        public boolean deleteIfExist;
        public String from;

        public File getFileDownload() {
            return fileDownload;
        }

        public void setFileDownload(File fileDownload) {
            this.fileDownload = fileDownload;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public void setGroupKey(String groupKey) {
            this.groupKey = groupKey;
        }

        public ActionExtBean getExtData() {
            return extData;
        }

        public void setExtData(ActionExtBean extData) {
            this.extData = extData;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public String getReloadUrl() {
            return reloadUrl;
        }

        public void setReloadUrl(String reloadUrl) {
            this.reloadUrl = reloadUrl;
        }

        public int getAutoRetryTime() {
            return autoRetryTime;
        }

        public void setAutoRetryTime(int autoRetryTime) {
            this.autoRetryTime = autoRetryTime;
        }

        public boolean isSaveInfoToDb() {
            return saveInfoToDb;
        }

        public void setSaveInfoToDb(boolean saveInfoToDb) {
            this.saveInfoToDb = saveInfoToDb;
        }

        public boolean isDeleteIfExist() {
            return deleteIfExist;
        }

        public void setDeleteIfExist(boolean deleteIfExist) {
            this.deleteIfExist = deleteIfExist;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        /** What identifies the file on the server: its id, original URL and version. */
        public static class ActionExtBean {
            public String fileId;
            public String origin;
            public String appId;
            public String lastModified;
            public boolean encryption;
            public boolean autoSave;

            public String getFileId() {
                return fileId;
            }

            public void setFileId(String fileId) {
                this.fileId = fileId;
            }

            public String getOrigin() {
                return origin;
            }

            public void setOrigin(String origin) {
                this.origin = origin;
            }

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public String getLastModified() {
                return lastModified;
            }

            public void setLastModified(String lastModified) {
                this.lastModified = lastModified;
            }

            public boolean isEncryption() {
                return encryption;
            }

            public void setEncryption(boolean encryption) {
                this.encryption = encryption;
            }

            public boolean isAutoSave() {
                return autoSave;
            }

            public void setAutoSave(boolean autoSave) {
                this.autoSave = autoSave;
            }
        }
    }

    /**
     * Hears one download. With callback (the default) it is called on the main thread, otherwise
     * on the download's own thread.
     */
    public abstract static class DownloadListener {
        private final boolean callback;

        public DownloadListener() {
            this(true);
        }

        public DownloadListener(boolean callback) {
            this.callback = callback;
        }

        /**
         * Gets the absolute path of the saved file, which differs from fileDownload when a name(n)
         * copy was made.
         */
        public abstract void onFinish(String savePath);

        /** e has code and message; code is the HTTP status, or -1001 when the server gave no answer. */
        public abstract void onError(JSONObject e);

        /**
         * Does nothing by default; called whenever the whole percent of this download changes.
         */
        public void onProgressChanged(int progress, long current, long total) {
        }
    }

    /** Hears how far a group is: downloadPercent (0..1) of all its downloads still to finish. */
    public interface OnMapProgressListener {
        void onProgressChange(String appId, double downloadPercent);
    }

    private static class Group {
        /**
         * No limit until setMaxDownloadingSize, which keeps it at least 1.
         */
        int maxDownloading = Integer.MAX_VALUE;
        boolean allow4g = true;
        /**
         * Tasks started since the group was last idle, and the denominator of the group percent;
         * finish resets it to 0 once nothing runs or waits.
         */
        int started;
        final List<Task> running = new ArrayList<>();
        final Deque<Task> waiting = new ArrayDeque<>();
        /**
         * Tasks whose final error was delivered, kept for retryAll.
         */
        final List<Task> failed = new ArrayList<>();
    }

    private static class Task {
        final ActionInfo info;
        final DownloadListener listener;
        final boolean addSession;
        /**
         * Set by the worker thread before each request, so cancelAll on another thread can abort
         * it.
         */
        volatile Call call;
        /**
         * Set by cancelAll and checked after each attempt, so a cancelled task delivers nothing.
         */
        volatile boolean cancelled;
        /**
         * Share of this task's bytes done (0..1), summed under the lock by the progress call of
         * any task in the group.
         */
        volatile double fraction;
        /**
         * Touched only by the task's own worker thread.
         */
        int retriesLeft;

        Task(ActionInfo info, DownloadListener listener, boolean addSession) {
            this.info = info;
            this.listener = listener;
            this.addSession = addSession;
            // Copied once per Task, so the fresh Task that retryAll builds starts with the full
            // count again.
            this.retriesLeft = info.autoRetryTime;
        }
    }

    /** Starts at once, with the session. */
    public static void startDownload(ActionInfo info, DownloadListener listener) {
        startDownload(info, listener, false, true);
    }

    /** queue: wait for a free place in the group (setMaxDownloadingSize) instead of starting at once. */
    public static void startDownload(ActionInfo info, DownloadListener listener, boolean queue) {
        startDownload(info, listener, queue, true);
    }

    /** addSession: send the session with the request, besides ActionInfo.headers. */
    public static void startDownload(ActionInfo info, DownloadListener listener, boolean queue, boolean addSession) {
        Task task = new Task(info, listener, addSession);
        synchronized (groups) {
            Group group = group(info.groupKey);
            // Counted even when queued, so queued tasks lower the group percent until they run.
            group.started++;
            // Without queue the limit is not checked: the task runs at once and still counts in
            // running, so it can take the group past the limit.
            if (queue && group.running.size() >= group.maxDownloading) {
                group.waiting.add(task);
                return;
            }
            group.running.add(task);
        }
        // Runs outside the lock; the task is already in running, so finish can find it.
        POOL.execute(() -> run(task));
    }

    public static boolean isDownloading(String groupKey) {
        synchronized (groups) {
            // Uses get rather than group(), so asking does not create a group.
            Group group = groups.get(key(groupKey));
            return group != null && (!group.running.isEmpty() || !group.waiting.isEmpty());
        }
    }

    /** Stops the group's downloads; their listeners hear nothing more. */
    public static void cancelAll(String groupKey) {
        List<Task> stopped = new ArrayList<>();
        synchronized (groups) {
            // Removing the group, not emptying it, makes finish and progress of its tasks return
            // early; its failed tasks are dropped with it.
            Group group = groups.remove(key(groupKey));
            if (group == null) {
                return;
            }
            stopped.addAll(group.running);
            stopped.addAll(group.waiting);
        }
        // Flags and cancels outside the lock; a task that has not made its request yet sees
        // cancelled in call() and aborts there.
        for (Task task : stopped) {
            task.cancelled = true;
            Call call = task.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    public static void setMaxDownloadingSize(String groupKey, int size) {
        synchronized (groups) {
            // A size of 0 or below becomes 1; waiting tasks are taken only as running ones finish,
            // so raising the size starts nothing at once.
            group(groupKey).maxDownloading = Math.max(1, size);
        }
    }

    /** Whether the group may download over mobile data; when not, its downloads fail there. */
    public static void setAllow4g(String groupKey, boolean allow) {
        synchronized (groups) {
            group(groupKey).allow4g = allow;
        }
    }

    public static boolean isAllow4g(String groupKey) {
        synchronized (groups) {
            // Unlike isDownloading, this creates the group with defaults (mobile data allowed)
            // when it is absent.
            return group(groupKey).allow4g;
        }
    }

    /** Starts again the group's downloads that failed, each with its retries anew. */
    public static void retryAll(String groupKey) {
        List<Task> again;
        synchronized (groups) {
            Group group = group(groupKey);
            // Copied and cleared under the lock, then started outside it because startDownload
            // takes the lock itself; each one goes through the queue.
            again = new ArrayList<>(group.failed);
            group.failed.clear();
        }
        for (Task task : again) {
            startDownload(task.info, task.listener, true, task.addSession);
        }
    }

    public static void addMapListener(OnMapProgressListener listener) {
        // Adding the same listener twice does nothing.
        if (listener != null && !mapListeners.contains(listener)) {
            mapListeners.add(listener);
        }
    }

    private static String key(String groupKey) {
        return groupKey == null ? "" : groupKey;
    }

    private static Group group(String groupKey) {
        Group group = groups.get(key(groupKey));
        if (group == null) {
            group = new Group();
            groups.put(key(groupKey), group);
        }
        return group;
    }

    private static void run(Task task) {
        // Each turn is one attempt; a cancelled task returns without calling its listener.
        while (true) {
            JSONObject error;
            try {
                if (!allowedOnThisNetwork(task)) {
                    error = error(-1009, "mobile data is not allowed for this download");
                    // A refusal because of the network is final: no retries.
                    task.retriesLeft = 0;
                } else {
                    File file = download(task);
                    if (task.cancelled) {
                        return;
                    }
                    if (task.info.saveInfoToDb) {
                        try {
                            DownloadedFileInfoManager.saveDownloadedFile(task.info, file);
                        } catch (RuntimeException e) {
                            // A failed record is only logged; the download still counts as
                            // finished.
                            LogUtils.e("DownLoadManager", "no record of " + file + ": " + e);
                        }
                    }
                    // finish runs before the listener is called, so the next waiting task starts
                    // without waiting for the main thread.
                    finish(task, false);
                    deliver(task, () -> task.listener.onFinish(file.getAbsolutePath()));
                    return;
                }
            } catch (ServerError e) {
                error = e.body;
                task.retriesLeft = 0;
            } catch (IOException e) {
                error = error(-1001, e.toString());
            } catch (RuntimeException e) {
                error = error(-1001, e.toString());
                task.retriesLeft = 0;
            }
            if (task.cancelled) {
                return;
            }
            // Post-decrement: with retriesLeft at 2 the second and third attempts run, and the
            // third failure is delivered, leaving it at -1.
            if (task.retriesLeft-- > 0) {
                continue;
            }
            finish(task, true);
            JSONObject finalError = error;
            deliver(task, () -> task.listener.onError(finalError));
            return;
        }
    }

    private static boolean allowedOnThisNetwork(Task task) {
        synchronized (groups) {
            Group group = groups.get(key(task.info.groupKey));
            if (group == null || group.allow4g) {
                return true;
            }
        }
        // Only the network state "4g" is refused; a group that is gone (cancelled) counts as
        // allowed above.
        return !"4g".equals(NetworkUtils.getNetworkState(BaseApplication.getInstance()));
    }

    /** Leaves the group's running list (into its failed list when failed) and starts the next. */
    private static void finish(Task task, boolean failed) {
        Task next = null;
        synchronized (groups) {
            Group group = groups.get(key(task.info.groupKey));
            // The group was cancelled: the task is in no list, and no next task is started.
            if (group == null) {
                return;
            }
            group.running.remove(task);
            if (failed) {
                group.failed.add(task);
            }
            // At most one waiting task is started per finish.
            if (!group.waiting.isEmpty() && group.running.size() < group.maxDownloading) {
                next = group.waiting.poll();
                group.running.add(next);
            }
            if (group.running.isEmpty() && group.waiting.isEmpty()) {
                // Resets the group's count so the next batch's percent starts from 0.
                group.started = 0;
            }
        }
        if (next != null) {
            Task start = next;
            POOL.execute(() -> run(start));
        }
    }

    private static File download(Task task) throws IOException, ServerError {
        ActionInfo info = task.info;
        String url = info.path;
        if (info.reloadUrl != null && !info.reloadUrl.isEmpty()) {
            JSONObject answer;
            try (Response response = call(task, info.reloadUrl)) {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new ServerError(errorBody(response.code(), body));
                }
                answer = new JSONObject(body);
            } catch (JSONException e) {
                // An answer that is not JSON counts as no answer, so it is retried.
                throw new IOException(e);
            }
            // Without a "data" field the original path is kept.
            url = answer.optString("data", url);
        }
        File target = info.fileDownload != null ? info.fileDownload
                : new File(BaseApplication.getInstance().getCacheDir(), info.filename);
        // Bytes go to a .part file first, so the target appears only once complete, through the
        // rename below.
        File part = new File(target.getPath() + ".part");
        try (Response response = call(task, url)) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new ServerError(errorBody(response.code(), body == null ? "" : body.string()));
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("can't make " + dir);
            }
            // contentLength is -1 when the server sends none, and then the reported percent stays
            // 0.
            long total = body.contentLength();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Worked example: with 200000 bytes in total, the first 8192 read give 4;
                    // listeners hear only when this whole percent changes, so at most 101 times
                    // per attempt.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        progress(task, progress, done, total);
                    }
                }
            }
        }
        if (target.exists() && !info.deleteIfExist) {
            // The name moves to the first free name(n).ext beside the older file, so the delete
            // below does not touch that file.
            target = DownloadedFileInfoManager.getSuitableFile(target);
        }
        // Reads as (exists and the delete failed) or the rename failed; with deleteIfExist the old
        // file is removed first.
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            throw new IOException("can't move the download to " + target);
        }
        return target;
    }

    private static Response call(Task task, String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        if (task.info.headers != null) {
            headers.putAll(task.info.headers);
        }
        Request.Builder builder = new Request.Builder().url(url);
        // HeaderUtile.getHander gives the headers to send, with the session when addSession is
        // set; entries with null values are skipped.
        for (Map.Entry<String, String> header : HeaderUtile.getHander(headers, url, task.addSession).entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        Call call = OkHttpUtil.getClient(true, null, 0, true).newCall(builder.build());
        // Stored before execute so cancelAll can abort the request; the check after it covers a
        // cancel that came before the store, and execute then throws IOException.
        task.call = call;
        if (task.cancelled) {
            call.cancel();
        }
        return call.execute();
    }

    private static void progress(Task task, int progress, long current, long total) {
        task.fraction = total > 0 ? (double) current / total : 0;
        double sum = 0;
        int started;
        synchronized (groups) {
            Group group = groups.get(key(task.info.groupKey));
            if (group == null) {
                return;
            }
            for (Task t : group.running) {
                sum += t.fraction;
            }
            // Started tasks no longer running or waiting (finished or failed) count as whole ones.
            // Worked example: started 4, two running at 0.5 and 0.25, none waiting gives 0.75 + 2
            // = 2.75, so 0.6875.
            sum += Math.max(0, group.started - group.running.size() - group.waiting.size());
            // At least 1, so the division below never divides by zero.
            started = Math.max(1, group.started);
        }
        double groupPercent = sum / started;
        String appId = task.info.extData == null ? null : task.info.extData.appId;
        if (appId != null) { // the map listeners follow app packages only
            MAIN.post(() -> {
                for (OnMapProgressListener listener : mapListeners) {
                    listener.onProgressChange(appId, groupPercent);
                }
            });
        }
        deliver(task, () -> task.listener.onProgressChanged(progress, current, total));
    }

    private static void deliver(Task task, Runnable call) {
        if (task.listener == null) {
            return;
        }
        // Without callback the listener runs on the worker thread, in the middle of the download.
        if (task.listener.callback) {
            MAIN.post(call);
        } else {
            call.run();
        }
    }

    /** The server's JSON error (e.g. code "508" for a missing file), or one made from the status. */
    private static JSONObject errorBody(int status, String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A JSON body keeps its own code, and the status is added as a string only when it has
            // none; a body that is not JSON becomes the message.
            if (!json.has("code")) {
                json.put("code", String.valueOf(status));
            }
            return json;
        } catch (JSONException e) {
            return error(status, body);
        }
    }

    private static JSONObject error(int code, String message) {
        JSONObject error = new JSONObject();
        try {
            // code is stored as a string, as errorBody stores it, so listeners read it the same
            // way from both.
            error.put("code", String.valueOf(code));
            error.put("message", message);
        } catch (JSONException ignored) {
        }
        return error;
    }

    /**
     * Carries a server's answer from download to run, where it ends the task without retries.
     */
    private static class ServerError extends Exception {
        final JSONObject body;

        ServerError(JSONObject body) {
            this.body = body;
        }
    }
}
