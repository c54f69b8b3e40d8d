// Stand-in for the OFD reader SDK (com.suwell.ofdreader.SuwellApi). The reader is an outside app:
// this plain stand-in hands it the file with a view intent (ActivityNotFoundException when it isn't
// installed) and tells the listener when the reader reports its save with the broadcast
// ACTION_SAVE_FINISHED (extras "path" and "modified").
package com.suwell.ofdreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.suwell.ofdreader.callback.OnSaveFinishedListener;

public class SuwellApi {
    public static final String READER_PACKAGE = "com.suwell.ofdreader";
    public static final String ACTION_SAVE_FINISHED = "com.suwell.ofdreader.action.SAVE_FINISHED";

    private static SuwellApi instance;

    private final Context context;

    private SuwellApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SuwellApi getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) { // each test has a new application
            instance = new SuwellApi(context);
        }
        return instance;
    }

    public void launcherApp(RequestEntity request, final OnSaveFinishedListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(READER_PACKAGE);
        intent.setDataAndType(request.fileUri, "application/ofd");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("isModify", request.isModify);
        intent.putExtra("isPrint", request.isPrint);
        intent.putExtra("isSignName", request.isSignName);
        intent.putExtra("isStamp", request.isStamp);
        intent.putExtra("isShare", request.isShare);
        intent.putExtra("isBackThird", request.isBackThird);
        context.startActivity(intent);
        if (listener != null) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent data) {
                    context.unregisterReceiver(this);
                    listener.onSaveFinished(data.getStringExtra("path"), data.getBooleanExtra("modified", false));
                }
            }, new IntentFilter(ACTION_SAVE_FINISHED));
        }
    }
}
