/*
 * Builds and shows a long-press option menu for one picture, given by a local path and a network
 * URL. Each option label is added only when its caller flag allows it and its own check passes:
 * new-style sharing, server version and "doc" permission, a non-empty path, print support, or a
 * barcode found in the image. The chosen label is matched against the same string resources that
 * built the list, so each action runs from its label. The barcode decode runs before the dialog
 * opens, and its result is kept for the scan action.
 */
package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.cmp.CollectResult;
import cn.sharesdk.cmp.ShareDataUtil;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.ShareUtils;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.lib_print.CMPPrintManager;
import com.rentedex.cmp.lib_swipeclose.OriginalContextInterface;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.QRCodeUtil;
import com.rentedex.cmp.m3_base.view.OptionDialog;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.plugins.barcode.HmsScanManager;
import com.rentedex.touchgallery.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PictureLongClickUtil {
    private static final String TAG = "PictureLongClickUtil";

    /**
     * Returns false and shows nothing when no option qualifies; otherwise returns true, even if
     * the dialog is then skipped because the activity is finishing.
     */
    public static boolean showPictureLongClickDialog(Activity activity, boolean isShowShareMenu, boolean isShowSaveMenu, boolean isShowCommitDetailMenu, boolean isShowCollectMenu, boolean isShowBarCodeMenu, boolean isShowPrintMenu, final String path, final String netUrl, final OriginalContextInterface originalContextInterface) {
        List<String> list = new ArrayList<>();
        if (isShowShareMenu) {
            if (FeatureSupportControl.isShareTypeNew()) {
                list.add(activity.getString(R.string.ssdk_oks_share));
            }
        }
        if (isShowCollectMenu) {
            // Collecting needs both the V_8_0 server version check and the "doc" app-key
            // permission; either failing hides the option.
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
                if (ServerAppInfoManager.hasPermissionsByAppKey("doc")) {
                    list.add(activity.getString(R.string.share_collect));
                }
            }
        }
        if (isShowSaveMenu) {

            // Saving works from the local file, so the option is left out when path is null or
            // empty.
            if (!TextUtils.isEmpty(path)) {
                list.add(activity.getString(R.string.save));
            }


        }
        if (isShowCommitDetailMenu) {
            list.add(activity.getString(R.string.touch_activity_commit));
        }
        // Print is only offered directly when the new share menu (which contains print) isn't shown
        if (isShowShareMenu && FeatureSupportControl.isShareTypeNew()) {

        } else {
            // Print support is checked against the original context from the interface, not the
            // activity, and the same context is used for printing later.
            if (isShowPrintMenu && CMPPrintManager.isSupportPrint(originalContextInterface.getOriginalContext())) {
                list.add(activity.getString(R.string.m3_print));
            }
        }
        HmsScan hmsScan = null;
        if (isShowBarCodeMenu && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            // Decoding reads and scans the whole image on the calling thread each time the menu is
            // built, and the option appears only on a usable result.
            hmsScan = decode(activity, path);
            if (hmsScan != null) {
                list.add(activity.getString(R.string.scan_pic_qr_code));
            }
        }
        final HmsScan finalResult = hmsScan;
        // The menu only opens when at least one option was added.
        if (list.size() == 0) {
            return false;
        }
        OptionDialog dialog = new OptionDialog(activity, list.toArray(new String[]{}), new OptionDialog.OnOptionSelectedListener() {
            @Override
            public void onSelected(String string) {
                // Options are identified by their display text, so two actions sharing the same
                // string would both go to the first matching branch.
                if (string.equals(activity.getString(R.string.save))) {
                    MediaUtil.savePictrueToGallary(activity, path, true);
                } else if (string.equals(activity.getString(R.string.share_collect))) {//个人收藏
                    ShareDataUtil.ShareHelper_collect(path, netUrl, new CollectResult() {
                        @Override
                        public void onSuccess(String s) {
                            // A null success message falls back to the default "collect success"
                            // string; error messages are shown as given.
                            s = s == null ? activity.getString(R.string.collect_success) : s;
                            AndroidUtil.toastShort(s);
                        }

                        @Override
                        public void onError(String s) {
                            AndroidUtil.toastShort(s);
                        }
                    });
                } else if (string.equals(activity.getString(R.string.touch_activity_commit))) {
                    // Committing reports RESULT_OK to the caller and closes the activity instead
                    // of doing any work here.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else if (string.equals(activity.getString(R.string.m3_print))) {
                    try {
                        // A path that canPrint rejects is still printed, but with a fixed suffix
                        // appended to it.
                        if (CMPPrintManager.canPrint(path)) {
                            CMPPrintManager.with(originalContextInterface.getOriginalContext()).print(path);
                        } else {
                            CMPPrintManager.with(originalContextInterface.getOriginalContext()).print(path + ".m3cmpfakepngsuffix");
                        }
                    } catch (Exception e) {
                        // Any print failure is shown to the user as a short toast of its message.
                        AndroidUtil.toastShort(e.getMessage());
                    }
                } else if (string.equals(activity.getString(R.string.ssdk_oks_share))) {
                    ShareUtils.ShareInfo shareInfo = new ShareUtils.ShareInfo();
                    shareInfo.type = "file";
                    shareInfo.path = new String[]{path};
                    shareInfo.pathUrls = new String[]{netUrl};
                    shareInfo.pendingShareItems = ShareDataUtil.ShareHelper_getFilePendingShareItems(activity, shareInfo);
                    // When print was not asked for, the share sheet's "print" item is removed; the
                    // loop breaks right after the removal, so it never keeps iterating a list it
                    // has just changed.
                    if (!isShowPrintMenu) {
                        for (CustomerLogo customerLogo : shareInfo.pendingShareItems) {
                            if ("print".equals(customerLogo.id)) {
                                shareInfo.pendingShareItems.remove(customerLogo);
                                break;
                            }
                        }
                    }
                    ShareUtils.startShare(activity, shareInfo, null);
                } else if (activity.getString(R.string.scan_pic_qr_code).equals(string)) {
                    Intent intent = new Intent("com.rentedex.cmp.qr_code_scan.new.hms");
                    intent.putExtra("url", QRCodeUtil.getScanUrl());
                    // finalResult is non-null here, since this label is added only when decode
                    // returned a result.
                    intent.putExtra("SCAN_RESULT", finalResult.originalValue);
                    intent.putExtra("SCAN_FORMAT", HmsScanManager.getStringByCode(finalResult));
                    intent.putExtra("type", 1025);
                    activity.startActivity(intent);
                    // After returning from the scan screen, once the activity resumes, any open
                    // soft keyboard is hidden; the listener then removes itself so this runs only
                    // once.
                    AndroidKt.doOnResumed(activity, new Function1<Object, Unit>() {
                        @Override
                        public Unit invoke(Object object) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null && imm.isActive() && activity.getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            AndroidKt.removeLifeCycleListener(activity, this);
                            return null;
                        }
                    });
                }

            }
        });
        // Showing a dialog on a finishing activity is skipped, though options were already built.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return true;
    }

    /**
     * Returns the first barcode found in the image file, or null if none is found; any exception
     * from reading or scanning is printed and also gives null.
     */
    private static HmsScan decode(Activity activity, String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // Photo mode is set because the input is a saved image, not a camera frame.
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
            HmsScan[] result = ScanUtil.decodeWithBitmap(activity, bitmap, options);
            // A result counts only when the first entry exists and has a non-empty original value;
            // later entries are ignored.
            if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                return result[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
