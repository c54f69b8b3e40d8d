/*
 * Opens an OFD document in whichever reader the cached "config_key_ofd" JSON selects. The
 * four-argument open reads a reader name and an auth code from that config and first offers the
 * file to the channel interface. It then sends "dj" to the Caltemex viewer, after
 * installCaltemexFont checks the font package, and sends any other value to the SuwellApi reader.
 * The methods return true once the file has been handed to a viewer or to the channel hook. They
 * return false when they show a toast or an install dialog instead. Both dialog helpers build
 * their AlertDialog on the calling thread and post only the show call through runOnUiThread.
 */
package com.rentedex.cmp.downloadManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import channel.other.tool.ChannelUtil;

import com.rentedex.cmp.common.utils.FileProviderUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.PackageUtils;
import com.rentedex.cmp.downloadManagement.activity.CaltemexOfdActivity;
import com.rentedex.cmp.downloadManagement.utils.DjOfdResultCallback;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.suwell.ofdreader.RequestEntity;
import com.suwell.ofdreader.SuwellApi;
import com.suwell.ofdreader.callback.OnSaveFinishedListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ZwOFDOfficeUtils {

    public static boolean open(final Activity activity, String ofdPath, boolean isEdit, final String djAuthCode) {
        // An empty reader name leads to the SuwellApi branch unless the config names another
        // reader.
        String reader = "";
        String code = djAuthCode ;
        String json = LocalDataUtile.getDataForKey("config_key_ofd", true, true);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                reader = dataObject.optString("reader");
                // When config JSON exists, its djAuthCode replaces the argument even when the key
                // is absent, because optString then returns an empty string. A JSONException keeps
                // the values assigned before the throw. For example, a missing "data" object
                // leaves both defaults in place.
                code = dataObject.optString("djAuthCode") ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A non-null channel interface that accepts the file ends the call with true, before the
        // reader name is consulted at all.
        if (ChannelUtil.getBaseInterface() != null && ChannelUtil.getBaseInterface().compatibleOfd(activity, reader, ofdPath)) {
            return true;
        } else if ("dj".equals(reader)) {
            // The dj viewer needs an auth code. Without one, the user gets a toast and nothing is
            // opened.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(activity, activity.getString(R.string.str_dj_no_code), Toast.LENGTH_LONG).show();
                return false;
            }

            // This branch always launches with edit off, the signet shown, isBackThird false and
            // no result callback, regardless of the isEdit argument.
            return openCaltemex(activity, ofdPath, false, code, true,false,null) ;
        } else {
            // Any other reader value, including empty, goes to the SuwellApi reader with printing
            // off and no save listener.
            return open(activity, ofdPath, isEdit, false, null);
        }
    }

    /**
     * 判断电驹字库是否安装
     *
     * @return true为已安装，可以使用
     */
    public static boolean installCaltemexFont(final Activity activity, String text) {
        PackageUtils mPackageUtils = PackageUtils.INSTANCE;
        // If PackageUtils reports that the font package must be installed or updated, the download
        // dialog is queued and false is returned. An empty text makes showDialog_caltemex fall
        // back to its default tip.
        if (mPackageUtils.needUpdateOrDown(activity, "com.extend.mfont", -1)) {
            showDialog_caltemex(activity, true, text);
            return false;
        }

        return true;
    }

    /**
     * 判断电驹字库是否安装
     *
     * @return true为已安装，可以使用
     */
    public static boolean installCaltemexFont(final Activity activity) {
        return installCaltemexFont(activity, "");
    }

    public static boolean openCaltemex(final Activity activity, String ofdPath, boolean isEdit, final String djAuthCode, boolean isShowSignet, boolean isBackThird, final DjOfdResultCallback djOfdResultCallback) {
        // The font check comes first. If it fails, its dialog is already queued and the viewer
        // activity is not started.
        if (!installCaltemexFont(activity, activity.getString(R.string.caltemex_font_ofd_tip))) {
            return false;
        }

        CaltemexOfdActivity.startCalteMexActivity(activity, ofdPath, isEdit, djAuthCode, isShowSignet, isBackThird, djOfdResultCallback);
        return true;
    }

    public static boolean open(final Activity activity, final String ofdPath, boolean isEdit, boolean isPrint, final OnSaveFinishedListener listener) {
        PackageUtils mPackageUtils = PackageUtils.INSTANCE;
        // An outdated reader gets the upgrade prompt and no launch. An ActivityNotFoundException
        // during launch gives the download prompt instead.
        if (mPackageUtils.needUpdate(activity, "com.suwell.ofdreader", 34)) {
            showDialog(activity, true);
            return false;
        }

        try {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    uri = FileProviderUtil.getUriForFile(activity, activity.getApplication().getPackageName() + ".suwellprovider", new File(ofdPath));
                } catch (Exception e) {
                    uri = Uri.fromFile(new File(ofdPath));
                }
            } else {
                uri = Uri.fromFile(new File(ofdPath));
            }

            SuwellApi mSuwellApi = SuwellApi.getInstance(activity.getApplicationContext());
            RequestEntity mRequestEntity = new RequestEntity();
            mRequestEntity.fileUri = uri;
            mRequestEntity.isModify = isEdit;
            mRequestEntity.isPrint = isPrint;
            // Signing, stamping and sharing are off for every launch. Only the modify and print
            // flags follow the arguments.
            mRequestEntity.isSignName = false;
            mRequestEntity.isStamp = false;
            mRequestEntity.isShare = false;
            mRequestEntity.isBackThird = true;

            // the reader saves to its own file; copy it back over the original and remove the temporary one
            mSuwellApi.launcherApp(mRequestEntity, new OnSaveFinishedListener() {
                @Override
                public void onSaveFinished(String s, boolean b) {
                    LogUtils.d("huohuohuo","s: "+ s + ", b = " + b);
                    // The listener gets ofdPath, not the reader's own save path, so callers only
                    // ever see the original file. Without a listener, the saved file is deleted
                    // and not copied back.
                    if (null != listener) {
                        FileUtils.copyFile(s,ofdPath);
                        listener.onSaveFinished(ofdPath, b);
                    }
                    FileUtils.deleteFile(s);
                }
            });

            return true;
        } catch (ActivityNotFoundException e) {
            // This branch is reached when no installed activity can take the launch, so the
            // message asks for a download rather than an upgrade.
            showDialog(activity, false);
            return false;
        }
    }

    /**
     * isUpdate only chooses between the upgrade and the download message. The positive button
     * opens the reader's download link through an ACTION_VIEW intent.
     */
    private static void showDialog(final Activity activity, final boolean isUpdate) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (isUpdate) {
            builder.setMessage("请升级OFD阅读器");
        } else {
            builder.setMessage("请下载相应OFD应用");
        }
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://downloads.example/app/ofd_v3.1.12.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The dialog is shown on the UI thread, where AlertDialog must be shown, even if this
        // helper runs on another thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                builder.show();
            }
        });
    }

    private static void showDialog_caltemex(final Activity activity, boolean isUpdate, String showText) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // An empty showText is replaced by the generic font tip. The isUpdate flag leaves the
        // message unchanged.
        if (TextUtils.isEmpty(showText)) {
            showText = activity.getString(R.string.caltemex_font_tip);
        }
        if (isUpdate) {
            builder.setMessage(showText);
        } else {
            builder.setMessage(showText);
        }
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("https://downloads.example/app/MFont.apk");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                builder.show();
            }
        });
    }

}
