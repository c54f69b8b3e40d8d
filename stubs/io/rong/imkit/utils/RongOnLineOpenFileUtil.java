// Stand-in for the maker's file-permission helper of the IM UI kit
// (io.rong.imkit.utils.RongOnLineOpenFileUtil): asks the office server whether the user may send
// and receive files in a conversation (GET /rest/uc/rong/file/permission?conversationType=&targetId=
// → {"data": {"sendfile", "receivefile"}}), and downloads files a page hands over.
package io.rong.imkit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.rong.imlib.model.Conversation;
import okhttp3.Response;

public class RongOnLineOpenFileUtil {
    public interface FilePermissionCall {
        void call(boolean success, boolean canSendFile, boolean canReceiveFile);
    }

    public interface DownloadCall {
        void call(boolean success);
    }

    private static String permissionUrl(Conversation.ConversationType type, String targetId) {
        return ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/uc/rong/file/permission?conversationType="
                + type.getName() + "&targetId=" + Uri.encode(targetId);
    }

    /** Asks the server; a failed request answers (false, false, false). */
    public static void getFilePermission(Conversation.ConversationType type, String targetId, final FilePermissionCall call) {
        if (ServerInfoManager.getServerInfo() == null) {
            call.call(false, false, false);
            return;
        }
        OkHttpRequestUtil.getAsync(permissionUrl(type, targetId), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    call.call(true, data.optBoolean("sendfile"), data.optBoolean("receivefile"));
                } catch (Exception e) {
                    call.call(false, false, false);
                }
            }

            @Override
            public void onError(JSONObject error) {
                call.call(false, false, false);
            }
        });
    }

    /** The same question, as servers from 8.2 SP2 answer it. */
    public static void getFilePermission8_2sp2(Conversation.ConversationType type, String targetId, FilePermissionCall call) {
        getFilePermission(type, targetId, call);
    }

    /** The server's answer as it came, or null when it could not be had; blocks, so not for the main thread. */
    public static String getSyncFilePermission(Conversation.ConversationType type, String targetId) {
        try {
            return ServerInfoManager.getServerInfo() == null ? null : OkHttpRequestUtil.getSyncString(permissionUrl(type, targetId), 10000);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Downloads each file ({"url" or "fileUrl", "fileName" or "name"}) into the app's download
     * folder, off the calling thread; the call says whether all of them arrived.
     */
    public static void downloadFile(final Context context, final JSONArray files, final DownloadCall call) {
        new Thread(() -> {
            boolean success = true;
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
            }
            dir.mkdirs();
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.optJSONObject(i);
                String url = file == null ? "" : file.optString("url", file.optString("fileUrl"));
                String name = file == null ? "" : file.optString("fileName", file.optString("name"));
                if (url.isEmpty()) {
                    success = false;
                    continue;
                }
                if (name.isEmpty()) {
                    name = Uri.parse(url).getLastPathSegment();
                }
                try (Response response = OkHttpRequestUtil.getSync(url, 60000)) {
                    if (!response.isSuccessful() || response.body() == null) {
                        success = false;
                        continue;
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (Exception e) {
                    success = false;
                }
            }
            call.call(success);
        }).start();
    }
}
