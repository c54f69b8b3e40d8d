/*
 * Each chosen file becomes a record keyed by package and path. The record is stored as uploading
 * and posted as a multipart form to invoice/upload. Each answer either deletes the record and
 * hands the server's fileId to every registered UploadCall, or marks the record failed and hands
 * it over for retry. All files of one batch share a countdown and a flag, so submitSuccess fires
 * once, when the last of them is answered, and is true only if none failed. Records carry the
 * current server id, and getUploads filters on it. Screens register with addCall before uploading
 * and leave with removeCall.
 */
package com.rentedex.cpm.lib_cardbag.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentedex.cmp.lib_http.OkHttpUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.UpFileRealmObj;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceInfo;
import com.rentedex.cpm.lib_cardbag.bean.LocalFileData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;
import io.realm.Sort;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads invoice files into a package. Each file is kept as an UpFileRealmObj while it is sent
 * (upType UPLOADING) and after it failed (FAILED), until it reaches the server, which then reads
 * the invoice from it. The screens that added a call hear of each file and of each finished batch.
 */
public class CardbagFileUtil {
    /**
     * These are the upType values stored on a record; a file that reaches the server has no third
     * value, because save deletes its record instead.
     */
    public static final int UPLOADING = 0;
    public static final int FAILED = 1;

    /**
     * A single shared instance means every screen registers with, and is notified from, the same
     * list of calls.
     */
    private static final CardbagFileUtil INSTANCE = new CardbagFileUtil();
    /**
     * Iteration over a CopyOnWriteArrayList sees a snapshot, so a screen removed while a response
     * is being handled still gets that one notification, and adding or removing never disturbs the
     * loop.
     */
    private final List<UploadCall> calls = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface UploadCall {
        /** A file reached the package (info.getCardbagID()). */
        void uploadSuccess(boolean isSuceess, InvoiceInfo info);

        void uploadError(UpFileRealmObj o);

        /** Every file of a batch was sent, successfully or not. */
        void submitSuccess(boolean isSuceess, InvoiceInfo info);

        void refreshService(String cardbagID);
    }

    public static CardbagFileUtil getInstance() {
        return INSTANCE;
    }

    public void addCall(UploadCall call) {
        calls.add(call);
    }

    public void removeCall(UploadCall call) {
        calls.remove(call);
    }

    /**
     * Lower-casing with Locale.ROOT makes "JPG" match "jpg" whatever the device language; a null
     * type becomes "" and gives false.
     */
    public static boolean isPicture(String type) {
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        return "jpg".equals(lower) || "jpeg".equals(lower) || "png".equals(lower) || "bmp".equals(lower)
                || "gif".equals(lower) || "webp".equals(lower);
    }

    /** Sends the files into the package, one upload each. */
    public void upload(String cardbagId, List<LocalFileData> files) {
        List<UpFileRealmObj> records = new ArrayList<>();
        for (LocalFileData file : files) {
            UpFileRealmObj record = new UpFileRealmObj();
            // This key joins package and path, e.g. package "12" and "/sdcard/a.pdf" give
            // "12_/sdcard/a.pdf". The same file added twice to one package therefore maps to one
            // key, which the delete in save matches on.
            record.setFilePath_id(cardbagId + "_" + file.getFilePath());
            record.setFilePath(file.getFilePath());
            record.setCardbagID(cardbagId);
            // Without a given name, the last path segment is used, e.g. "/sdcard/a.pdf" gives
            // "a.pdf".
            record.setFileName(file.getFileName() != null ? file.getFileName() : new File(file.getFilePath()).getName());
            record.setFileType(file.getType());
            record.setMd5(file.getMd5());
            // The current server's id is stamped here so getUploads returns only this server's
            // records.
            record.setServiceId(ServerInfoManager.getServerInfo().getServerID());
            // getUploads sorts on this time to list the oldest first.
            record.setCreateTime(System.currentTimeMillis());
            records.add(record);
        }
        send(cardbagId, records);
    }

    /** Sends a failed upload again. */
    public void retry(UpFileRealmObj record) {
        // A retry goes through send as a batch of one, so submitSuccess fires right after this
        // single file's answer.
        List<UpFileRealmObj> records = new ArrayList<>();
        records.add(record);
        send(record.getCardbagID(), records);
    }

    /** The package's uploads still being sent or failed, oldest first. */
    public List<UpFileRealmObj> getUploads(String cardbagId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyFromRealm detaches the results, so they stay readable after the Realm is closed
            // in finally.
            return realm.copyFromRealm(realm.where(UpFileRealmObj.class).equalTo("cardbagID", cardbagId)
                    .equalTo("serviceId", ServerInfoManager.getServerInfo().getServerID())
                    .sort("createTime", Sort.ASCENDING).findAll());
        } finally {
            realm.close();
        }
    }

    private void send(String cardbagId, List<UpFileRealmObj> records) {
        // One-element arrays let the anonymous handlers change shared batch state. left starts at
        // the batch size, e.g. 3, and reaches 0 on the third answer.
        int[] left = {records.size()};
        // Starts true and turns false for good after the first failed file.
        boolean[] allSent = {true};
        for (UpFileRealmObj record : records) {
            // The record is marked and saved as uploading before the request goes out, so it shows
            // in getUploads while in flight; a retried record moves from FAILED back to UPLOADING
            // here.
            record.setUpType(UPLOADING);
            save(record, false);
            String url = CardbagCommonType.getUrl("invoice/upload");
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("packageId", cardbagId)
                    .addFormDataPart("md5", record.getMd5() == null ? "" : record.getMd5())
                    .addFormDataPart("file", record.getFileName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), new File(record.getFilePath())))
                    .build();
            Request.Builder request = new Request.Builder().url(url).tag("cardbagUpload").post(body);
            // Only non-null headers are copied, and Content-Type is left to the multipart body,
            // which carries its own boundary.
            for (Map.Entry<String, String> header : HeaderUtile.getHander(new HashMap<>(), url).entrySet()) {
                if (header.getValue() != null && !"Content-Type".equalsIgnoreCase(header.getKey())) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            CMPStringHttpResponseHandler handler = new CMPStringHttpResponseHandler(true) {
                @Override
                public void onSuccess(String json) {
                    JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                    // Only a "code" of "200" counts as success; any other code goes through failed
                    // like a transport error.
                    if ("200".equals(root.get("code").getAsString())) {
                        // The record is deleted before the screens are told, so one that re-reads
                        // getUploads no longer sees the file.
                        save(record, true);
                        String fileId = root.getAsJsonObject("data").get("fileId").getAsString();
                        for (UploadCall call : calls) {
                            call.uploadSuccess(true, new InvoiceInfo(cardbagId, fileId));
                        }
                        done(true);
                    } else {
                        failed();
                    }
                }

                @Override
                public void onError(JSONObject error) {
                    failed();
                }

                // The record is kept with upType FAILED, and that same object goes to uploadError
                // so it can be handed back to retry.
                private void failed() {
                    record.setUpType(FAILED);
                    save(record, false);
                    for (UploadCall call : calls) {
                        call.uploadError(record);
                    }
                    done(false);
                }

                private void done(boolean sent) {
                    allSent[0] &= sent;
                    // The pre-decrement means only the answer that brings the count to zero sends
                    // the batch notice.
                    if (--left[0] == 0) {
                        for (UploadCall call : calls) {
                            // The batch notice carries the package but no fileId; the file ids
                            // come through uploadSuccess.
                            call.submitSuccess(allSent[0], new InvoiceInfo(cardbagId, null));
                        }
                    }
                }
            };
            // Each file is enqueued without waiting for the others, so answers can arrive in any
            // order, which is why done counts them rather than relying on order.
            OkHttpUtil.getClient(true, null, 60 * 1000L, true).newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        handler.onResponse(response);
                    } finally {
                        // The response is closed in finally, so the connection is released even if
                        // the handler throws.
                        response.close();
                    }
                }
            });
        }
    }

    /** Keeps the record, or drops it once it is sent. */
    private static void save(UpFileRealmObj record, boolean sent) {
        // Each save opens its own Realm instance and transaction, because it is called both from
        // the caller's thread and from the network callbacks.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            if (sent) {
                // Every record with this key is removed, which also clears one saved earlier under
                // the same package and path.
                realm.where(UpFileRealmObj.class).equalTo("filePath_id", record.getFilePath_id()).findAll().deleteAllFromRealm();
            } else {
                // insertOrUpdate replaces the stored record with the same key, so the new upType
                // overwrites the old one.
                realm.insertOrUpdate(record);
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }
}
