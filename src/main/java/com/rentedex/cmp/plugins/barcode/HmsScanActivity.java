/*
 * Runs a camera barcode scanner inside a web-capable activity and hands the decoded text back to
 * whichever caller started it. It decodes either live frames or a gallery image picked by the
 * user, both with the HMS scan kit. The static openHmsScan overloads ask for camera permission,
 * then realOpenHmsScan builds the intent from an Activity, a Fragment or a Cordova plugin,
 * carrying the url, type and NativeHandle extras. Live results from the RemoteView callback and
 * gallery results from onActivityResult both go through hmsResult2OldResult into handleResult,
 * which picks how to reply. Failure messages are posted through showDialogPop to PicHandler, which
 * shows one alert at a time and then either finishes or dismisses dialogs through reStartScan.
 */
package com.rentedex.cmp.plugins.barcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.speech.domain.util.InvokeUtil;
import com.rentedex.cmp.ui.main.DebugHelperActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;
import com.rentedex.cmp.utiles.MaterialDialogUtils;
import com.rentedex.rongyun.RongyunManager;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

/**
 * Extends the web activity base so that, when a url extra is given, a page can load in scanWebview
 * alongside the camera preview.
 */
public class HmsScanActivity extends CMPBaseWebActivity {

    /**
     * Screen size in pixels, read once in onCreate and used only to center the scan box.
     */
    int mScreenWidth;
    int mScreenHeight;
    /**
     * Side length of the square scan box in dp; onCreate multiplies it by the display density to
     * get pixels.
     */
    final int SCAN_FRAME_SIZE = 240;
    private static final String TAG = HmsScanActivity.class.getSimpleName();

    private RemoteView remoteView;
    private FrameLayout frameLayout;
    /**
     * Static handle to the live instance: set in onCreate, cleared in onDestroy and returned by
     * getInstatnce, so it is null whenever no scanner is alive.
     */
    private static HmsScanActivity scanActivity;
    private ImageView flushBtn;
    private ImageView imgBtn;
    private ImageView backBtn;
    private TitledLinearLayout titledLinearLayout;
    /**
     * Both come from the SCAN_FORMAT_KEY and SCAN_RESULT_KEY input extras; a non-empty
     * pendingResultString makes the failure dialog finish the activity instead of going back to
     * scanning.
     */
    private String pendingFormatString;
    public String pendingResultString;
    /**
     * Assigned outside this file; handleResult replies through it when the type extra is 1025 or
     * 1026.
     */
    public static CDVBarcodeScanner cdvBarcodeScanner;
    private SensorManager manager;
    private SensorEventListener listener;
    private Dialog progressDialog;
    private Handler picHandler;
    /**
     * Held so that PicHandler shows at most one failure alert at a time and reStartScan can
     * dismiss it.
     */
    public Dialog alertDialog;

    private LinearLayout scanWebview;
    /**
     * Page address from the url extra; isShortcutScan checks it, and it is loaded only when it is
     * not blank.
     */
    private String url;

    private ExecutorService executorService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hms_scan);

        titledLinearLayout = findViewById(R.id.title_l_l);
        titledLinearLayout.getTitleTv().setText(R.string.scan_title);
        titledLinearLayout.getBackLL().setOnClickListener(v -> finish());

        picHandler = new PicHandler(HmsScanActivity.this);
        scanActivity = this;
        url = getIntent().getStringExtra("url");

        scanWebview = findViewById(R.id.ll_scan_webview_hms);

        // The url field must be read before this check, because isShortcutScan reads that field.
        if (isShortcutScan()) {
            loadUrl(url);
        }

        frameLayout = findViewById(R.id.rim);

        pendingResultString = getIntent().getStringExtra(SCAN_RESULT_KEY);
        pendingFormatString = getIntent().getStringExtra(SCAN_FORMAT_KEY);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // Worked example: density 3.0 gives 720 px; on a 1080x2340 screen the box is left 180,
        // right 900, top 810, bottom 1530, centered on the screen.
        int scanFrameSize = (int) (SCAN_FRAME_SIZE * density);
        Rect rect = new Rect();
        rect.left = mScreenWidth / 2 - scanFrameSize / 2;
        rect.right = mScreenWidth / 2 + scanFrameSize / 2;
        rect.top = mScreenHeight / 2 - scanFrameSize / 2;
        rect.bottom = mScreenHeight / 2 + scanFrameSize / 2;

        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();

        flushBtn = findViewById(R.id.flush_btn);
        // The flash button is only ever made visible here, never hidden again, so once light is
        // reported visible it stays on screen.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if (visible) {
                    flushBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Empty arrays, null entries and blank values are dropped, so only a scan with
                // real text reaches handleResult.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // Scan type 0 marks a live camera result.
                    hmsResult2OldResult(result[0], 0);
                }
            }
        });

        // From here on, the activity forwards each of its lifecycle callbacks to the RemoteView,
        // so the preview follows the activity's state.
        remoteView.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(remoteView, params);

        // Set the back button handler
        setBackOperation();

        // Set the picture scan handler.
        setPictureScanOperation();

        // Set the flash light switch handler.
        setFlashOperation();
    }

    private void setPictureScanOperation() {
        imgBtn = findViewById(R.id.img_btn);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for storage access with request code 120; the rationale is resumed at once,
                // so the request goes ahead without a rationale screen. The picked image comes
                // back in onActivityResult under REQUEST_CODE_PHOTO.
                AndPermission.with(HmsScanActivity.this).requestCode(120).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).rationale((requestCode, rationale) -> rationale.resume()).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(pickIntent, REQUEST_CODE_PHOTO);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // When access is denied, no picker opens; a flag is set through InvokeUtil
                        // and the library's settings dialog is shown with the file-permission
                        // text.
                        InvokeUtil.setShowSmartPOP(true);
                        AndPermission.defaultSettingDialog(
                                HmsScanActivity.this)
                                .setContent(getString(R.string.file_permission) + " " + getString(R.string.permission_message_permission_failed))
                                .show();
                    }
                }).start();
            }
        });
    }

    private void setFlashOperation() {
        flushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches toggle the light; only the icon differs, picked from imgId by the
                // status read before the toggle (on gives imgId[1], off gives imgId[0]).
                if (remoteView.getLightStatus()) {
                    remoteView.switchLight();
                    flushBtn.setImageResource(imgId[1]);
                } else {
                    remoteView.switchLight();
                    flushBtn.setImageResource(imgId[0]);
                }
            }
        });

    }

    /**
     * Index 0 holds the flashlight_on drawable and index 1 the flashlight_off drawable.
     */
    private int[] imgId = {R.drawable.flashlight_on, R.drawable.flashlight_off};

    private void setBackOperation() {
        backBtn = findViewById(R.id.back_img);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If camera permission is missing, the scanner is never started. The positive button,
        // labelled cancel, just finishes; the negative button, labelled settings, opens this app's
        // details page and then finishes.
        if (!AndPermission.hasPermissionNew(this, Collections.singletonList(Manifest.permission.CAMERA))) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.permission_title_permission_failed)).setMessage(getString(R.string.permission_message_permission_failed)).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    HmsScanActivity.this.finish();
                }
            }).setNegativeButton(getString(R.string.common_string_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    finish();
                }
            }).create().show();
        } else {
            remoteView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same permission gate as onStart, so without camera access the RemoteView is neither
        // started nor resumed.
        if (!AndPermission.hasPermissionNew(this, Collections.singletonList(Manifest.permission.CAMERA))) {
            return;
        }
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, stop and destroy are forwarded even when permission was missing and the view was
        // never started.
        remoteView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
        // Cleared after the view is torn down so getInstatnce no longer returns a destroyed
        // activity.
        scanActivity = null;
    }

    @Override
    protected void onStop(){
        super.onStop();
        remoteView.onStop();
    }

    // SCAN PICTURE

    public static final int REQUEST_CODE_PHOTO = 0X1113;
    /**
     * Name of a boolean extra; handleResult reads it with a default of true, so JSON parsing is on
     * unless a caller turns it off.
     */
    public static final String NATIVE_HANDLE = "NativeHandle";

    // SCAN PICTURE RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK under REQUEST_CODE_PHOTO is handled; a cancelled pick or another request
        // code leaves the scanner as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                Bitmap bitmap = null;
                try {
                    // Loads the full-size image from the picked content URI; a read failure lands
                    // in the IOException branch and shows the not-scanned dialog.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    // Photo mode tells the decoder it is handling a still image rather than camera
                    // frames.
                    HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
                    HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, options);
                    if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                        // Scan type 1 marks a result taken from a gallery image.
                        hmsResult2OldResult(hmsScans[0], 1);
                    } else {
                        showDialogPop(getString(R.string.scan_string_notscan));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showDialogPop(getString(R.string.scan_string_notscan));
                }
            }
        }
    }

    /***
     * hms结果转为旧的格式
     * */
    private void hmsResult2OldResult(HmsScan hmsScan, int SCAN_TYPE) {
        // Maps the scan to a format string through HmsScanManager and takes the raw original value
        // as the text, always with the progress dialog off.
        String format = HmsScanManager.getStringByCode(hmsScan);
        String text = hmsScan.originalValue;
        handleResult(text, format, false, SCAN_TYPE);
    }

    /**
     * The parameter holds the message text, not an address; it is posted to PicHandler as a
     * decode_failed message, so the dialog is built on the handler's thread even when the caller
     * runs on another one.
     */
    public void showDialogPop(String url) {
        Message m = Message.obtain(picHandler, R.id.decode_failed);
        m.obj = url;
        m.sendToTarget();
    }

    public static final String SCAN_RESULT = "scanResult";
    /**
     * These two keys name the result extras sent back to the caller and are also read as input
     * extras in onCreate.
     */
    public static final String SCAN_RESULT_KEY = "SCAN_RESULT";
    public static final String SCAN_FORMAT_KEY = "SCAN_FORMAT";
    public static final String SCAN_TYPE = "SCAN_TYPE"; //0 是相机扫码   1是相册扫码

    /**
     * Time of the last accepted result in ms; it starts at 0, so the first call always passes the
     * one-second check.
     */
    private long resultTime=0;
    /**
     * Synchronized so that overlapping callbacks check and update resultTime one at a time.
     * Example: a call at t=5000 ms sets resultTime to 5000, a call at 5600 returns at once, and a
     * call at 6100 goes through. The null check comes after this step, so a null result also
     * starts the one-second window.
     */
    private synchronized void handleResult(String urlOrg, String formatString, boolean progress, int SCAN_TYPE) {
        // 一秒内重复回调的结果直接忽略
        if((System.currentTimeMillis()-resultTime)<1000){
            return;
        }else{
            resultTime=System.currentTimeMillis();
        }

        String url = urlOrg;
        // A null text shows the failure dialog and sends no result, so the activity stays open.
        if (url == null) {
            showDialogPop(this.getString(R.string.scan_qr_code_fail));
        } else {

            try {//调试功能获取url、

                // Two candidates are built from a fixed prefix plus the hour formatted as
                // yyyy-MM-dd HH: one for the current hour and one for an hour earlier (60 * 60 *
                // 1000 ms). A code made just before the hour changes still matches the older one.
                String feedMsgUrl = "m3://rentedex_m3_cmp_open_debug_helper_page" + AndroidKt.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH", Locale.getDefault());
                String feedMsgUrlOld = "m3://rentedex_m3_cmp_open_debug_helper_page" + AndroidKt.formatDate(System.currentTimeMillis() - 60 * 60 * 1000, "yyyy-MM-dd HH", Locale.getDefault());

                //MD5摘要
                String md5String = AndroidDesUtil.md5String(feedMsgUrl);
                String md5StringOld = AndroidDesUtil.md5String(feedMsgUrlOld);
                // The scanned text is compared with the MD5 digest of each candidate; a match
                // opens DebugHelperActivity and finishes without sending any scan result. Any
                // exception is swallowed so normal handling goes on.
                if (url.equals(md5String) || url.equals(md5StringOld)) {
                    Intent intent = new Intent(this, DebugHelperActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            } catch (Exception e) {
            }

            // When NativeHandle is true, the text is tried as JSON; text that is not JSON throws,
            // the exception is ignored, and it falls through to the normal reply.
            boolean _NativeHandle = getIntent().getBooleanExtra(NATIVE_HANDLE, true);
            if (_NativeHandle) {
                try {
                    JSONObject jsonObject = new JSONObject(url);
                    String typ = jsonObject.optString("type");
                    // For a JSON payload whose type is zhixin, the raw text goes back under result
                    // code 0x03fa and is also passed to handleUCResult as a share code; the
                    // activity then closes without a transition animation.
                    if ("zhixin".equals(typ)) {
                        Intent intent = new Intent();
                        intent.putExtra(SCAN_RESULT_KEY, url);
                        setResult(0x03fa, intent);
                        handleUCResult(url);
                        finish();
                        HmsScanActivity.this.overridePendingTransition(0, 0);
                        return;
                    }
                } catch (Exception e) {
                }
            }

            // Every caller in this file passes false, so the progress dialog is shown only if
            // another caller asks for it; PicHandler and hideProgress dismiss it.
            if (progress) {
                progressDialog = CMPDialogUtil.showProgressDialog(this, getString(R.string.progress_hint));
            }
            // The type extra defaults to 0. For 1025 the result goes through
            // cdvBarcodeScanner.sendResult, and only if the Cordova activity is not destroyed; for
            // 1026 it goes through sendStringResult. In both branches this activity does not
            // finish. Any other type returns the text, format and scan type with RESULT_OK and
            // finishes.
            int type = getIntent().getIntExtra("type", 0);
            if (1025 == type) {
                if (cdvBarcodeScanner != null) {
                    if (!cdvBarcodeScanner.cordova.getActivity().isDestroyed()) {
                        cdvBarcodeScanner.sendResult(url, formatString, false, 0);
                    }
                }
            } else if (1026 == type) {
                cdvBarcodeScanner.sendStringResult(url);
            } else {
                Intent intent = new Intent();
                intent.putExtra(SCAN_RESULT_KEY, url);
                intent.putExtra(SCAN_FORMAT_KEY, formatString);
                intent.putExtra(HmsScanActivity.SCAN_TYPE, SCAN_TYPE);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Replays a known result with scan type 1 and no progress dialog; it goes through the same
     * one-second filter as live scans.
     */
    public void handleResultFormCamera(String result, String formatString) {
        handleResult(result, formatString, false, 1);
    }

    /***
     * 处理致信二维码的结果
     * */
    private void handleUCResult(String shareCode) {
        // Joins a group with the scanned text as its share code; errors are shown as a toast, and
        // success needs no action. The call is made just before the activity finishes, so the
        // callback may arrive after it has closed.
        RongyunManager.getInstance().addGroupByShareCode(this, shareCode, new CMPResultCallback<Boolean>() {
            @Override
            public void onError(CMPErrorCode errorCode) {
                ToastCommonUtil.showToast(errorCode.getMessage());
            }

            @Override
            public void onSuccess(Boolean success) {
            }
        });
    }


    /**
     * Does not call into remoteView; it only closes an open failure alert (when the view exists)
     * and the progress dialog, and the scanner keeps running underneath.
     */
    public void reStartScan() {
        LogUtils.d(TAG, "reStartScan");
        if (remoteView != null) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null when no scanner activity exists, because onDestroy clears the field.
     */
    public static HmsScanActivity getInstatnce() {
        return scanActivity;
    }

    /**
     * Does nothing when no pending result was passed in; otherwise the result goes through the
     * normal handling path.
     */
    public void handlePendingResult() {
        if (pendingResultString != null) {
            handleResultFormCamera(pendingResultString, pendingFormatString);
        }
    }


    /**
     * True only for a non-null url that has text left after trimming whitespace.
     */
    public boolean isShortcutScan() {
        return url != null && !"".equals(url.trim());
    }

    @Override
    protected void createViews() {
        // Puts the base class's web view into scanWebview at full size with a fixed id; the
        // background color is changed only when the BackgroundColor preference exists, so the
        // white default is used only if the stored value cannot be read.
        appView.getView().setId(100);
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scanWebview.addView(appView.getView());

        if (preferences.contains("BackgroundColor")) {
            int bgColor = preferences.getInteger("BackgroundColor", Color.WHITE);
            // Background of activity:
            appView.getView().setBackgroundColor(bgColor);
        }
    }

    @Override
    public void showSessionInvalidAlert(CMPDialogEntity cmpDialogEntity) {
        // The session-invalid alert is skipped when the activity stack has at least two entries
        // and the second-to-last one is a ServerSiteActivity; otherwise the base behaviour runs.
        if (BaseApplication.getInstance().getActivityStack().size() > 1 &&
                BaseApplication.getInstance().getActivityStack().get(BaseApplication.getInstance().getActivityStack().size() - 2) instanceof ServerSiteActivity) {
            return;
        }
        super.showSessionInvalidAlert(cmpDialogEntity);
    }

    @Override
    protected String getScreenShotPageTitle() {
        // The screenshot title is whatever text the title bar shows, set from scan_title in
        // onCreate.
        return titledLinearLayout.getTitleTv().getText().toString();
    }

    /**
     * Holds the activity through a SoftReference so queued messages do not keep it reachable; once
     * the reference is cleared, messages are ignored.
     */
    private static class PicHandler extends Handler {
        SoftReference<HmsScanActivity> activityRef;

        PicHandler(HmsScanActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            if (activityRef.get() == null) {
                return;
            }
            final HmsScanActivity activity = activityRef.get();
            // The message text, or the default not-scanned text when obj is null, is shown only if
            // no alert is open. Both the button and the dismiss listener finish the activity when
            // a pending result exists, and otherwise call reStartScan.
            if (message.what == R.id.decode_failed) {
                Object o = message.obj;
                String fail_tip = activity.getString(R.string.scan_string_notscan);
                if (o != null) {
                    fail_tip = message.obj.toString();
                }

                if (activity.alertDialog == null || !activity.alertDialog.isShowing()) {
                    activity.alertDialog = MaterialDialogUtils.showDialog(activity, null, fail_tip, activity.getResources().getString(R.string.barcode_scan_tip), (dialog, which) -> {
                        if (!TextUtils.isEmpty(activity.pendingResultString)) {
                            //直接返回桌面的流程
                            activity.finish();
                        } else {
                            activity.reStartScan();
                        }
                    }, dialog -> {
                        if (!TextUtils.isEmpty(activity.pendingResultString)) {
                            activity.finish();
                        } else {
                            activity.reStartScan();
                        }
                    });
                }
            }
            // Runs for every message that reaches a live activity, so any posted message also
            // closes an open progress dialog.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                LogUtils.d(TAG, "dismiss progressDialog");
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * Safe to call when no progress dialog exists or it is already closed.
     */
    public  void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 权限判断之后真正执行扫描
     * */
    public static void realOpenHmsScan(Activity context, String url, Integer type, Boolean NativeHandle, int requestCode) {
        // Only non-null arguments become extras, so an omitted one falls back to the activity's
        // defaults: no url, type 0 and NativeHandle true.
        Intent intent = new Intent(context, HmsScanActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (type != null) {
            intent.putExtra("type", type);
        }
        if (NativeHandle != null) {
            intent.putExtra(NATIVE_HANDLE, NativeHandle);
        }
        context.startActivityForResult(intent, requestCode);
    }

    public static void openHmsScan(Activity context, String url, Integer type, Boolean NativeHandle, int requestCode) {
        // Uses request code 101, and success forwards only when that code comes back. Denial also
        // opens the scanner, and then onStart shows the permission dialog instead of starting the
        // camera.
        AndPermission.with(context).requestCode(101).permission(Manifest.permission.CAMERA).rationale((requestCode1, rationale) -> rationale.resume()).callback(new PermissionListener() {
            @Override
            public void onSucceed(int permissionCode, List<String> grantedPermissions) {
                if (permissionCode == 101) {
                    realOpenHmsScan(context, url, type, NativeHandle, requestCode);
                }
            }

            @Override
            public void onFailed(int permissionCode, List<String> deniedPermissions) {
                realOpenHmsScan(context, url, type, NativeHandle, requestCode);
            }
        }).start();
    }

    // ---------fragment扫描------------

    /**
     *  fragment 扫描
     * */
    public static void realOpenHmsScan(Fragment fragment, String url, Integer type, Boolean NativeHandle, int requestCode) {
        // Same extras as the Activity variant, but started from the fragment, so the result is
        // delivered to that fragment.
        Intent intent = new Intent(fragment.getContext(), HmsScanActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (type != null) {
            intent.putExtra("type", type);
        }
        if (NativeHandle != null) {
            intent.putExtra(NATIVE_HANDLE, NativeHandle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openHmsScan(Fragment context, String url, Integer type, Boolean NativeHandle, int requestCode) {
        // Same permission flow as the Activity variant: a grant under code 101 or any denial opens
        // the scanner.
        AndPermission.with(context).requestCode(101).permission(Manifest.permission.CAMERA).rationale((requestCode1, rationale) -> rationale.resume()).callback(new PermissionListener() {
            @Override
            public void onSucceed(int permissionCode, List<String> grantedPermissions) {
                if (permissionCode == 101) {
                    realOpenHmsScan(context, url, type, NativeHandle, requestCode);
                }
            }

            @Override
            public void onFailed(int permissionCode, List<String> deniedPermissions) {
                realOpenHmsScan(context, url, type, NativeHandle, requestCode);
            }
        }).start();
    }

    // -----------CordovaPlugin扫描---------------

    /**
     * CordovaPlugin 扫描
     * */
    public static void realOpenHmsScan(CordovaInterface context, CordovaPlugin pGuinAPI, String url, Integer type, Boolean NativeHandle, int requestCode) {
        // A requestCode of -1 starts the scanner without expecting a result; any other value
        // routes the result back to the given plugin through the Cordova interface.
        Intent intent = new Intent(context.getActivity(), HmsScanActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (type != null) {
            intent.putExtra("type", type);
        }
        if (NativeHandle != null) {
            intent.putExtra(NATIVE_HANDLE, NativeHandle);
        }
        if (-1 == requestCode) {
            context.startActivity(pGuinAPI, intent);
        } else {
            context.startActivityForResult(pGuinAPI, intent, requestCode);
        }
    }

    public static void openHmsScan(CordovaInterface context, CordovaPlugin pGuinAPI, String url, Integer type, Boolean NativeHandle, int requestCode) {
        // Permission is requested against the Cordova host activity; as in the other overloads, a
        // grant under code 101 or a denial both lead to realOpenHmsScan.
        AndPermission.with(context.getActivity()).requestCode(101).permission(Manifest.permission.CAMERA).rationale((requestCode1, rationale) -> rationale.resume()).callback(new PermissionListener() {
            @Override
            public void onSucceed(int permissionCode, List<String> grantedPermissions) {
                if (permissionCode == 101) {
                    realOpenHmsScan(context, pGuinAPI, url, type, NativeHandle, requestCode);
                }
            }

            @Override
            public void onFailed(int permissionCode, List<String> deniedPermissions) {
                realOpenHmsScan(context, pGuinAPI, url, type, NativeHandle, requestCode);
            }
        }).start();
    }
}
