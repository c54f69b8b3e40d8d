/*
 * Picks the local file for a signing request and opens it in one of two readers. openDocument
 * reads the params and fills a DownLoadManager.ActionInfo. If DownloadedFileInfoManager finds an
 * earlier copy, that copy is opened at once; otherwise the file is downloaded into the office
 * download folder and opened from the listener's onFinish. open then reads the stored OFD config
 * and chooses the reader from both that config and the callback's subclass. Failures are reported
 * through callback.onError with a message string.
 */
package com.rentedex.cmp.downloadManagement.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.downloadManagement.DownLoadManager;
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager;
import com.rentedex.cmp.downloadManagement.ZwOFDOfficeUtils;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Gets an OFD document to sign (the one already downloaded, else a download) and opens it in the
 * configured reader: the Caltemex reader ("dj", with the configured licence code) reporting to a
 * DjOfdResultCallback, or the OFD reader app, whose save is reported to a SkOfdResultCallback.
 * params: filename, fileType, path, headers, bpmId and extData (fileId, lastModified, origin,
 * canEdit, editMode, checkSeal).
 */
public class OfdDownloader {

    public static void openDocument(final Activity activity, JSONObject params, final OfdResultCallback callback) {
        JSONObject extData = params.optJSONObject("extData");
        if (extData == null) {
            callback.onError(activity.getString(R.string.parse_param_error));
            return;
        }
        String filename = params.optString("filename");
        String fileType = params.optString("fileType");
        // fileType is appended only when the name does not already end with it: with fileType
        // ".ofd", "report" becomes "report.ofd" and "report.ofd" stays as it is. This name is used
        // only for the download target, while actionInfo.filename keeps the raw name.
        final String fileName = filename.endsWith(fileType) ? filename : filename + fileType;
        final String bpmId = params.optString("bpmId");
        // When extData lacks these flags, canEdit and editMode default to true and checkSeal
        // defaults to false.
        final boolean canEdit = extData.optBoolean("canEdit", true);
        final boolean editMode = extData.optBoolean("editMode", true);
        final boolean checkSeal = extData.optBoolean("checkSeal", false);
        DownLoadManager.ActionInfo actionInfo = new DownLoadManager.ActionInfo();
        actionInfo.groupKey = "edit_" + FeatureSupportControl.getFileSelectKey();
        actionInfo.path = params.optString("path");
        actionInfo.filename = filename;
        // These values travel with actionInfo into both the downloaded-file lookup and the
        // download.
        actionInfo.extData.fileId = extData.optString("fileId");
        actionInfo.extData.lastModified = extData.optString("lastModified");
        actionInfo.extData.origin = extData.optString("origin");
        JSONObject headers = params.optJSONObject("headers");
        if (headers != null) {
            // The headers JSON is turned into a Map through Gson; when params has no headers,
            // actionInfo.headers is left untouched.
            actionInfo.headers = GsonUtil.fromJson(headers.toString(), Map.class);
        }
        // A non-null result is the local path of an earlier download, which is opened without any
        // network call.
        String downloaded = DownloadedFileInfoManager.getDownloadedFile(actionInfo, true);
        if (downloaded != null) {
            open(activity, downloaded, bpmId, canEdit, editMode, checkSeal, callback);
            return;
        }
        File folder = FilePathUtils.getOfficeDownload(activity);
        File target = new File(folder, fileName);
        // The target's parent must be exactly the download folder, so a filename such as
        // "../x.ofd" or "a/b.ofd" is rejected here instead of writing outside it.
        if (!target.getAbsoluteFile().getParentFile().equals(folder.getAbsoluteFile())) {
            callback.onError(activity.getString(R.string.parse_param_error));
            return;
        }
        actionInfo.fileDownload = target;
        // A file already at the target path is deleted so the new download replaces it.
        actionInfo.deleteIfExist = true;
        // The listener leads to the same open call as the cached case; a null error object is
        // reported as an empty message.
        DownLoadManager.startDownload(actionInfo, new DownLoadManager.DownloadListener() {
            @Override
            public void onFinish(String savePath) {
                open(activity, savePath, bpmId, canEdit, editMode, checkSeal, callback);
            }

            @Override
            public void onError(JSONObject e) {
                callback.onError(e == null ? "" : e.optString("message"));
            }
        }, false, true);
    }

    private static void open(Activity activity, String path, final String bpmId, boolean canEdit, boolean editMode,
                             boolean checkSeal, final OfdResultCallback callback) {
        String reader = "";
        String code = "";
        try {
            // The config is JSON stored under "config_key_ofd" that holds a "data" object. A
            // missing key, bad JSON or a missing "data" throws, which leaves reader and code empty
            // so the reader-app branch runs.
            JSONObject data = new JSONObject(LocalDataUtile.getDataForKey("config_key_ofd", true, true)).getJSONObject("data");
            reader = data.optString("reader");
            code = data.optString("djAuthCode");
        } catch (Exception e) {
            // no reader configured: the OFD reader app
        }
        // The dj branch needs both the "dj" config and a DjOfdResultCallback; any other callback
        // goes to the reader app even when "dj" is configured.
        if ("dj".equals(reader) && callback instanceof DjOfdResultCallback) {
            // Without a licence code the dj reader is not started at all.
            if (TextUtils.isEmpty(code)) {
                callback.onError(activity.getString(R.string.str_dj_no_code));
                return;
            }
            // A false return means the dj reader did not open; on success, results go straight to
            // the DjOfdResultCallback.
            if (!ZwOFDOfficeUtils.openCaltemex(activity, path, canEdit, code, editMode, checkSeal, (DjOfdResultCallback) callback)) {
                callback.onError(activity.getString(R.string.caltemex_font_ofd_tip));
            }
        } else if (!ZwOFDOfficeUtils.open(activity, path, canEdit, false, (savedPath, saved) -> {
            if (saved && callback instanceof SkOfdResultCallback) {
                ((SkOfdResultCallback) callback).onSkEditSuccess(bpmId, true);
            }
        })) {
            // The reader app could not be opened for this path.
            callback.onError(activity.getString(R.string.caltemex_ofd_open_failed));
        }
    }
}
