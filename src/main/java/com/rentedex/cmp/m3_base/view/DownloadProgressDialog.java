/*
 * Shows a non-cancelable progress dialog over the current top activity and updates its bar and
 * percentage text. show() inflates the layout and keeps the title, bar and percentage views and
 * the dialog in fields. setProgress() wraps the value in a JSONObject and posts it to mHandler,
 * whose handleMessage writes it into those cached views on the handler's thread. show() must run
 * before progress messages are handled and before dismiss(), since both rely on the views and
 * dialog that show() creates.
 */
package com.rentedex.cmp.m3_base.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.rentedex.cmp.m3_base.R;

import org.json.JSONObject;

public class DownloadProgressDialog {

    private Dialog mDownloadDialog;
    private TextView mTvTitle;
    private TextView mTvProgress;
    private ProgressBar mProgressBar;

    private String title;

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates this object. Messages tagged 1001 carry the progress value, and any exception while
     * applying it, such as views not yet set by show(), is swallowed by the empty catch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001){
                try{
                    JSONObject obj = (JSONObject) msg.obj;
                    // optInt returns 0 when the "progress" key is missing.
                    int progress = obj.optInt("progress");
                    mProgressBar.setProgress(progress);
                    mTvProgress.setText("已完成" + progress + "%");
                }catch (Exception e){
                }

            }
        }
    };

    public DownloadProgressDialog(){

    }

    public DownloadProgressDialog(String title) {
        this.title = title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUtils.getTopActivity());
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        //给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(ActivityUtils.getTopActivity());
        View v = inflater.inflate(R.layout.view_download_progress, null);
        mTvTitle = v.findViewById(R.id.tv_title);
        // A null or empty title is replaced by the default loading text and stored back into the
        // field, so later show() calls reuse it.
        if(StringUtils.isEmpty(title)){
            title = "加载中...";
        }
        mTvTitle.setText(title);
        // 设置进度条
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        mTvProgress = v.findViewById(R.id.tv_progress);
        mProgressBar.setProgress(0);
        mTvProgress.setText("已完成0%");
        builder.setView(v);

        mDownloadDialog = builder.create();
        // Back presses and touches outside cannot close the dialog, so only dismiss() removes it.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();

    }

    /**
     * Can be called from any thread because it only posts a message, and the views are changed on
     * the handler's thread. For progress 42 the message carries {"progress":42} and the text
     * becomes "已完成42%".
     */
    public void setProgress(int progress){
        try{
            JSONObject obj = new JSONObject();
            obj.put("progress", progress);
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }catch (Exception e){

        }

    }

    /**
     * Requires a prior show(), because mDownloadDialog is null until then.
     */
    public void dismiss(){
        mDownloadDialog.dismiss();
    }
}
