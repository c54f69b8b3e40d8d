/*
 * Static helpers that read bookmark outlines, either from an open PDF view or from OFD outline
 * XML, and that call the server's paperless-material REST endpoints. These endpoints cover auth
 * info, the agenda attachment tree, annotation history, bookmark save and delete, watermark text,
 * view permission and annotation saving. Each request builds its URL from M3UrlUtile's base path
 * and sends it asynchronously through OkHttpRequestUtil. The result goes back through a
 * PMBaseCallback that may be null, and failures pass null, false, an empty string or a status
 * code. Many failures also show a centered toast through PMViewUtils and are reported to the
 * server through PMLogUtils.saveLogToServer. No state is kept between calls.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.text.TextUtils;
import android.util.Log;

import com.caltemex.showpdf.DJContentView;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadManagement.pm.model.PMAttach;
import com.rentedex.cmp.downloadManagement.pm.model.PMBookMark;
import com.rentedex.cmp.downloadManagement.pm.model.PMChapter;
import com.rentedex.cmp.downloadManagement.pm.model.PMH5TreeData;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a log tag; nothing here is instantiated or cached between calls.
 */
public class PMDataUtils {
    private static final String TAG = "PMDataUtils";


    /**
     * 判断键值是否存在
     */
    public static boolean isExistNode(DJContentView djContentView, String key) {
        // A null or empty key counts as absent and is not passed to the view.
        if (TextUtils.isEmpty(key)) return false;
        String value = djContentView.getValueEx(key, 20, "", 0, "");
        // The view always answers with a string, so an empty answer and one starting with
        // "errorcode" are both treated as a missing node; only a real value returns true.
        return !TextUtils.isEmpty(value) && !value.startsWith("errorcode");
    }

    /**
     * 获取PDF书签信息
     */
    public static List<PMChapter> getPDFChapters(DJContentView mPDFView) {
        // A null view yields null rather than an empty list, so callers must handle both.
        if (mPDFView == null) {
            return null;
        }
        List<PMChapter> list = new ArrayList<>();
        int index = 0;
        // Seeded with a non-empty marker so the loop body runs at least once; each pass then asks
        // the view for the next note, counting up from index 0.
        String thisStr = "NOT_INIT";
        // The loop stops at the first empty or error-code answer, so a single gap ends the outline
        // there.
        while (!TextUtils.isEmpty(thisStr) && !thisStr.startsWith("errorcode")) {
            thisStr = mPDFView.getNoteByIndex(index++, 0x100);
            if (!TextUtils.isEmpty(thisStr) && !thisStr.startsWith("errorcode")) {
                // Each answer is semicolon-separated as page;x;y;name, so "3;10;20;Intro" gives
                // page 3, x 10, y 20 and name Intro; fewer than four fields or a non-numeric
                // number throws out of this method.
                String[] dest = thisStr.split(";");
                int x = Integer.parseInt(dest[1]);
                int y = Integer.parseInt(dest[2]);
                int page = Integer.parseInt(dest[0]);
                PMChapter chapter = new PMChapter();
                chapter.setName(dest[3]);
                chapter.setPage(page);
                chapter.setX(x);
                chapter.setY(y);
                // PDF outline entries are flattened, and every chapter gets level 1 whatever its
                // nesting in the document.
                chapter.setLevel(1);
                list.add(chapter);
            }
        }
        return list;
    }

    /**
     * 获取OFD书签信息
     */
    public static List<PMChapter> getOFDChapters(String voInfo) {
        List<PMChapter> chapters = new ArrayList<>();
        SAXReader reader = new SAXReader();
        try {
            // The outline XML is parsed from the string's UTF-8 bytes; a null voInfo throws a
            // NullPointerException, which this method does not catch.
            Document document = reader.read(new ByteArrayInputStream(voInfo.getBytes(StandardCharsets.UTF_8)));
            Element root = document.getRootElement();
            // Only direct children of the root are read, and each child becomes one chapter even
            // if it carries none of the known attributes; deeper elements are ignored.
            Iterator<Element> iteratorTitle = root.elementIterator();
            while (iteratorTitle.hasNext()) {
                Element element = iteratorTitle.next();
                List<Attribute> attributes = element.attributes();
                PMChapter pMChapter = new PMChapter();
                for (Attribute attribute : attributes) {
                    String name = attribute.getName();
                    String value = attribute.getValue();
                    // Unknown attribute names are ignored, and an attribute missing from an
                    // element leaves that chapter field unset.
                    switch (name) {
                        case "name":
                            pMChapter.setName(value);
                            break;
                        case "id":
                            pMChapter.setId(Integer.parseInt(value));
                            break;
                        case "level":
                            pMChapter.setLevel(Integer.parseInt(value));
                            break;
                        // pos holds space-separated integers and all five are parsed, but only
                        // page, x and y are stored; "2 100 250 40 30" sets page 1, x 100 and y
                        // 250, while fewer than five fields throws.
                        case "pos":
                            String[] split = value.split(" ");
                            int page = Integer.parseInt(split[0]);
                            int y1 = Integer.parseInt(split[1]);
                            int y2 = Integer.parseInt(split[2]);
                            int xsize = Integer.parseInt(split[3]);
                            int ysize = Integer.parseInt(split[4]);
                            // The page is made zero-based by subtracting one, unlike the PDF
                            // outline, where the view's page number is stored as given.
                            pMChapter.setPage(Integer.parseInt(split[0]) - 1);
                            pMChapter.setX(Integer.parseInt(split[1]));
                            pMChapter.setY(Integer.parseInt(split[2]));
                            break;
                        case "zoom":
                            pMChapter.setZoom(Float.parseFloat(value));
                    }
                }
                chapters.add(pMChapter);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
            return null;
        }
        return chapters;
    }

    /**
     * 通过请求Rest接口，获取材料的权限信息
     */
    public static void requestMainData(String materialId, final PMBaseCallback<JSONObject> callback) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMaterialResource/getMaterialAuthInfo"));
        // The meeting id is read from the PMCommunicateClient singleton's current group at the
        // time of the call.
        urlBuilder.append("?meetingId=").append(PMCommunicateClient.getInstance().getGroup());
        urlBuilder.append("&materialId=").append(materialId);
        OkHttpRequestUtil.getAsync(urlBuilder.toString(), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Success needs code 0 and a data object; optInt reads a missing code as 0, so
                    // a body holding only a data object also counts as success.
                    if (responseObject.optInt("code") == 0 && responseObject.optJSONObject("data") != null) {
                        JSONObject data = responseObject.optJSONObject("data");
                        if (callback != null) {
                            callback.onCallback(data);
                        }
                        // Returning here means the null callback below is reached only on the
                        // failure paths.
                        return;
                    } else {
                        PMViewUtils.showCenterToast(R.string.pm_load_data_failed);
                    }
                } catch (Exception e) {
                    // A parse error takes the same path as a bad code: a failure toast, then a
                    // null result.
                    LogUtils.e(e.getMessage(), e);
                    PMViewUtils.showCenterToast(R.string.pm_load_data_failed);
                }
                if (callback != null) {
                    callback.onCallback(null);
                }
            }

            @Override
            public void onError(JSONObject responseObject) {
                // Transport or server errors hand null to the callback before showing the toast
                // and sending the remote log.
                if (callback != null) {
                    callback.onCallback(null);
                }
                PMViewUtils.showCenterToast(R.string.pm_load_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api getMaterialAuthInfo failed."));
            }
        });
    }

    /**
     * 获取议程附件树型结构
     */
    public static void requestAgendaAttachTreeM3(String materialId, String beFrom, final PMBaseCallback<PMH5TreeData> callback) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(M3UrlUtile.getRequestM3Path("/seeyon/rest/paperlessMaterialResource/getPmFileNodeVo4M3"));
        urlBuilder.append("?materialId=").append(materialId);
        urlBuilder.append("&beFrom=").append(beFrom);

        OkHttpRequestUtil.getAsync(urlBuilder.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onError(JSONObject responseObject) {
                if (callback != null) {
                    callback.onCallback(null);
                }
                PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api getPmFileNodeVo4M3(%s) failed.", materialId));
            }

            @Override
            public void onSuccess(String response) {
                PMH5TreeData data = null;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A missing code defaults to -1 here, so unlike requestMainData a body without
                    // a code is a failure.
                    int code = responseObject.optInt("code", -1);
                    // Code 0 with a data object is turned into PMH5TreeData through Gson; code 0
                    // without data shows the load-failed toast and leaves data null.
                    if (code == 0) {
                        JSONObject dataObject = responseObject.optJSONObject("data");
                        if (dataObject != null) {
                            data = GsonUtil.fromJson(dataObject.toString(), PMH5TreeData.class);
                        } else {
                            PMViewUtils.showCenterToast(R.string.pm_load_data_failed);
                        }
                    } else if (code == 1) {
                        PMViewUtils.showCenterToast(R.string.pm_load_topic_changed_tip);
                    } else {
                        PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                } finally {
                    // The finally block is the handler's only callback call, so the callback gets
                    // the parsed tree or null whichever branch ran, including after an exception.
                    if (callback != null) {
                        callback.onCallback(data);
                    }
                }
            }
        }); 
    }
    
    
    /**
     * 我的批注--获取批注附件
     */
    public static void requestHistoryAnnotation(PMAttach mAttach, final PMBaseCallback<List<PMAttach>> callback) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMaterialResource/getHistoryAnnotation"));
        // Only the material id of mAttach is sent; its meeting type is copied into every attach
        // built below.
        urlBuilder.append("?materialId=").append(mAttach.getMaterialId());

        OkHttpRequestUtil.getAsync(urlBuilder.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onError(JSONObject responseObject) {
                if (callback != null) {
                    callback.onCallback(null);
                }
                PMViewUtils.showCenterToast(BaseApplication.getInstance(), R.string.pm_request_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api getHistoryAnnotation%s) failed.", mAttach.getMaterialId()));
            }

            @Override
            public void onSuccess(String response) {
                // Stays null unless at least one element is converted, so an empty array, a
                // non-zero code or a parse failure reaches the callback as null, never as an empty
                // list.
                List<PMAttach> files = null;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.optInt("code") == 0) {
                        JSONArray data = responseObject.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject fObject = data.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped without
                                // ending the loop.
                                if (fObject == null) {
                                    continue;
                                }
                                PMAttach attach = new PMAttach();

                                attach.setFilename(fObject.optString("name"));
                                attach.setFileId(fObject.optString("fileId"));
                                // The server's id field is stored as the new attach's materialId,
                                // and its name becomes the file name.
                                attach.setMaterialId(fObject.optString("id"));
                                attach.setMeetingType(mAttach.getMeetingType());

                                attach.setCanEdit(fObject.optBoolean("hasAnnotation"));
                                attach.setCanSaveLocal(fObject.optBoolean("hasDownload"));
                                // isMasterData is an integer flag: 1 means true, and any other
                                // value or a missing field means false.
                                attach.setMasterData(fObject.optInt("isMasterData", 0) == 1 ? true : false);
                                /**
                                 * 初始化已保存状态的数据
                                 */
                                if (!attach.isDirectory()) {
                                    try {
                                        JSONObject attachJSON = new JSONObject(GsonUtil.toJson(attach));
                                        attachJSON.put("path", fObject.optString("path"));

                                        JSONObject extData = new JSONObject();
                                        extData.put("lastModified", System.currentTimeMillis());
                                        extData.put("fileId", attach.getFileId());

                                        attachJSON.put("extData", extData);
                                        attach.setOriginJson(attachJSON.toString());
                                    } catch (Exception e) {
                                        // A failure while building the snapshot is only logged;
                                        // the attach is still added, just without originJson.
                                        LogUtils.e(TAG, e.getMessage(), e);
                                    }
                                }
                                if (files == null) {
                                    files = new ArrayList<>();
                                }
                                files.add(attach);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception partway through the array keeps the attaches already added, and
                    // the finally block hands over that partial list.
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    if (callback != null) {
                        callback.onCallback(files);
                    }
                }
            }
        });
    }

    /**
     * 保存书签信息到服务器
     * @param materialId 材料id
     * @param bookMarkName 书签名称
     * @param location 书签位置
     * @param callback 保存结果的回调
     */
    public static void requestSaveBookMark(String materialId,
                                           String bookMarkName,
                                           String location,
                                           final PMBaseCallback<PMBookMark> callback) {
        String url = M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMaterialResource/saveOrUpdateBookMarkInfo");
        JSONObject params = new JSONObject();
        // A put failure is only logged; the request is still sent with whatever fields were set.
        try {
            params.put("name", bookMarkName);
            params.put("materialId", materialId);
            params.put("location", location);

        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        // Sent as a POST with a JSON body, while most other requests here put their parameters in
        // the query string.
        OkHttpRequestUtil.postAsync(url, params.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.optInt("code") == 0 && responseObject.optJSONObject("data") != null) {
                        JSONObject data = responseObject.optJSONObject("data");
                        PMBookMark bookMark = new PMBookMark();
                        // A missing id or materialId in the response is stored as -1.
                        bookMark.setId(data.optLong("id", -1L));
                        bookMark.setMaterialId(data.optLong("materialId", -1L));
                        bookMark.setName(data.optString("name"));
                        bookMark.setLocation(data.optString("location"));
                        // The creation date is kept only when optLong reads it as a number above
                        // 10000, and it is stored both raw and formatted through PMDateUtils; a
                        // missing or zero createDate leaves both fields unset.
                        if (data.optLong("createDate") > 10000L) {
                            bookMark.setCreateDate(data.getString("createDate"));
                            bookMark.setCreateDateStr(
                                    PMDateUtils.longToStr(
                                            data.getLong("createDate"),
                                            PMDateUtils.sYMDHMFormat.get()
                                    )
                            );
                        }
                        if (callback != null) {
                            callback.onCallback(bookMark);
                        }
                        PMViewUtils.showCenterToast(R.string.pm_add_book_mark_success);
                        // Returning skips the failure toast and the null callback that follow.
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
                // Reached on a non-zero code, a missing data object or any exception, so each of
                // these ends in a failure toast and a null bookmark.
                PMViewUtils.showCenterToast(R.string.pm_add_book_mark_failed);
                if (callback != null) {
                    callback.onCallback(null);
                }
            }

            @Override
            public void onError(JSONObject responseObject) {
                if (callback != null) {
                    callback.onCallback(null);
                }
                PMViewUtils.showCenterToast(R.string.pm_add_book_mark_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api saveOrUpdateBookMarkInfo failed."));
            }
        });
    }

    /**
     * 删除书签记录
     * @param bookMarkInfo 要删除的书签
     * @param callback 删除成功/失败的回调
     */
    public static void requestDelBookMark(final PMBookMark bookMarkInfo, final PMBaseCallback<Boolean> callback) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMaterialResource/deleteBookMark"));
        // Only the bookmark's id is sent, and the bookmark object itself is not changed here.
        urlBuilder.append("?bookMarkId=").append(bookMarkInfo.getId());

        OkHttpRequestUtil.getAsync(urlBuilder.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onError(JSONObject responseObject) {
                if (callback != null) {
                    callback.onCallback(Boolean.FALSE);
                }
                PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api deleteBookMark(%s) failed.", bookMarkInfo.getId()));
            }

            @Override
            public void onSuccess(String response) {
                // The raw response is logged to the server before parsing, on every response that
                // reaches this handler.
                PMLogUtils.saveLogToServer(String.format("rest api deleteBookMark(%s) result: %s", bookMarkInfo.getId(), response));
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.optInt("code") == 0) {
                        String data = responseObject.optString("data");
                        // Only the literal string "true" in data counts as deleted; code 0 with
                        // any other data falls through to FALSE without a toast.
                        if ("true".equals(data)) {
                            if (callback != null) {
                                // Inside this branch the expression is always true.
                                callback.onCallback("true".equals(data));
                            }
                            PMViewUtils.showCenterToast(R.string.pm_delete_bookmark_success);
                            return;
                        }
                    } else {
                        PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                }
                if (callback != null) {
                    callback.onCallback(Boolean.FALSE);
                }
            }
        });
    }

    /**
     * 获取已锁定的水印信息
     */
    public static void requestSyncLockedWaterMark(final PMBaseCallback<String> callback) {
        String url = M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMaterialResource/getWaterMarkInfo");
        OkHttpRequestUtil.getAsync(url, new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onError(JSONObject responseObject) {
                if (callback != null) {
                    callback.onCallback("");
                }
                PMViewUtils.showCenterToast(R.string.pm_load_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api getMaterialAuthInfo failed."));
            }

            @Override
            public void onSuccess(String response) {
                // Starts as an empty string, which is what the callback receives on any failure.
                String data = "";
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // With code 0, data takes the data field as a string, which is empty when the
                    // field is absent.
                    if (responseObject.optInt("code") == 0 && responseObject.optString("data") != null) {
                        data = responseObject.optString("data");
                    }
                    // The whole response is logged remotely, whatever its code.
                    PMLogUtils.saveLogToServer(String.format("rest api getSyncLockedWaterMark() success， result: %s", responseObject));
                } catch (Exception e) {
                    PMViewUtils.showCenterToast(R.string.pm_load_data_failed);
                    PMLogUtils.saveLogToServer(String.format("rest api getSyncLockedWaterMark() failed， result: %s", e.getMessage()));
                } finally {
                    // The finally block makes this the one callback call in the handler, whether
                    // parsing worked or not.
                    if (callback != null) {
                        callback.onCallback(data);
                    }
                }
            }
        });
    }

    /**
     * 获取当前登录用户对某个会议材料的浏览权限
     * @param materialId 材料id
     * @param callback 0: 有权限，1: 无权限，2: 请求失败
     */
    public static void requestMaterialViewAuth(String materialId, final PMBaseCallback<Integer> callback) {
        StringBuilder builder = new StringBuilder();
        builder.append(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMeetingResource/hasViewAuth"));
        builder.append("?materialId=").append(materialId);
        OkHttpRequestUtil.getAsync(builder.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // Every response is logged remotely with the material id before it is parsed.
                PMLogUtils.saveLogToServer(String.format("rest api hasViewAuth(%s) result: %s", materialId, response));
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.optInt("code") == 0) {
                        // optBoolean reads a missing data field as false, so code 0 without a
                        // usable flag reports 1 (no permission) instead of 2.
                        boolean data = responseObject.optBoolean("data");
                        if (data) {
                            if (callback != null) {
                                callback.onCallback(0);
                            }
                            return;
                        } else {
                            PMViewUtils.showCenterToast(R.string.pm_material_change_sync_auth_none);
                            if (callback != null) {
                                callback.onCallback(1);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    PMLogUtils.saveLogToServer(String.format("request rest api hasViewAuth(%s) with exception: %s", materialId, e.getMessage()));
                }
                // Reached when the code is non-zero or parsing threw, and reports 2, the
                // request-failed status.
                PMViewUtils.showCenterToast(R.string.pm_material_change_sync_request_failed);
                if (callback != null) {
                    callback.onCallback(2);
                }
            }

            @Override
            public void onError(JSONObject responseObject) {
                if (callback != null) {
                    // A transport or server error also reports 2, the same status as a failed
                    // parse.
                    callback.onCallback(2);
                }
                PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api hasViewAuth(%s) failed.", materialId));
            }
        });
    }
    
    /* ================================================   批注保存  ============================================ */
    
    /**
     * 批注保存
     * @param materialId 材料id
     * @param fileId 批注附主件id
     */
    public static void requestSaveAnnotation(String materialId, String fileId, final PMBaseCallback<Boolean> callback) {
        StringBuilder builder = new StringBuilder();
        builder.append(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMaterialResource/saveAnnotation"));
        // The body is a one-entry JSON object keyed by the material id with the file id as its
        // value, so materialId m1 and fileId f1 send {"m1":"f1"}.
        Map<String, String> map = new HashMap<String, String>();
        map.put(materialId,fileId);
        JSONObject saveObj = new JSONObject(map);
        OkHttpRequestUtil.postAsync(builder.toString(), saveObj.toString(), new CMPCheckSuccessStringHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // An empty response body is treated as a failure before any parsing is attempted.
                if (TextUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onCallback(Boolean.FALSE);
                    }
                    PMViewUtils.showCenterToast(R.string.pm_save_failed);
                    return;
                }
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Only a non-null data that reads as boolean true counts as saved; the code
                    // field plays no part in the result.
                    if (!responseObject.isNull("data") && responseObject.optBoolean("data")) {
                        PMViewUtils.showCenterToast(R.string.pm_save_success);
                        if (callback != null) {
                            callback.onCallback(Boolean.TRUE);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // A parse error is logged here and again below, then falls through to the
                    // failure toast and FALSE.
                    PMLogUtils.saveLogToServer(String.format("request rest api saveAnnotation failed."));
                }
                PMViewUtils.showCenterToast(R.string.pm_save_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api saveAnnotation failed."));
                if (callback != null) {
                    callback.onCallback(Boolean.FALSE);
                }
            }

            @Override
            public void onError(JSONObject responseObject) {
                // A transport or server error gives the same toast, remote log and FALSE result as
                // a failed save.
                PMViewUtils.showCenterToast(R.string.pm_save_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api saveAnnotation failed."));
                if (callback != null) {
                    callback.onCallback(Boolean.FALSE);
                }
            }
        });
    }
}
