/*
 * Shows a non-cancelable reconnect prompt over an activity and reports the outcome through
 * ResultListener. Cancel reports false. Confirm dismisses the prompt and starts ReconnectTask,
 * which shows a spinner and tries SSOConnector up to three times off the UI thread. On success the
 * task reports true; on failure it toasts the error and shows the same prompt again, so the loop
 * repeats until success or cancel.
 */
package com.garsadex.sdk.sso;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.sdk.sso.i18n.SSOLanguage;
import com.garsadex.sdk.sso.widget.SFDialogs.SFAlertDialog;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;

public class SSOReconnectDialog {
    private Dialog dialog;
    /**
     * Held weakly, so getActivity can return null once the activity is gone.
     */
    private final WeakReference<Activity> activityRef;
    private Context context;
    private ResultListener listener;

    public SSOReconnectDialog(Activity activity, ResultListener listener) {
        activityRef = new WeakReference<Activity>(activity);
        context = new SSOThemeContext(activity, android.R.style.Theme_Holo_Light_Dialog);
        this.listener = listener;
    }

    public void dismissDialog() {
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }

    /**
     * The dialog is built on the first call and reused afterwards, so a retry after a failed
     * reconnect redisplays the same instance.
     */
    public void show2() {
        if(dialog != null){
            dialog.show();
        }else {
            dialog = new SFAlertDialog.Builder(context)
                    .setTitle(SSOLanguage.strings.reconnectTitle)
                    .setCancelable(false)
                    .setPositiveButton(SSOLanguage.strings.reconnectButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            String randomCode = SSOConfig.getValue("rand_code");
                            new ReconnectTask(SSOReconnectDialog.this, randomCode).execute();
                        }
                    }).setNegativeButton(SSOLanguage.strings.cancelButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            notifyResult(false);
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * With no listener set, results are silently dropped.
     */
    private void notifyResult(boolean result){
        if(listener != null){
            listener.onResult(result);
        }
    }

    /**
     * Static, and refers to its owner only through a WeakReference, so a running task does not
     * keep the reconnect dialog alive.
     */
    private static class ReconnectTask extends AsyncTask<Void, Void, Void>{
        private WeakReference<SSOReconnectDialog> ownerRef;
        private ProgressDialog progressDialog;
        private String errorMessage;

        public ReconnectTask(SSOReconnectDialog owner, String url) {
            ownerRef = new WeakReference<SSOReconnectDialog>(owner);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The loop stops at the first attempt with an empty error message. After three
            // failures, errorMessage holds the last attempt's message. An exception ends all
            // remaining attempts and replaces the error with the generic connect-failed text.
            try {
                String serverUrl = SSOConfig.getValue("record_url");
                String randomCode = SSOConfig.getValue("rand_code");

                int reReqCount = 3;
                for (int i = 0; i < reReqCount; i++) {
                    SFLogN.info("SSOReConnect", "reConnect server times : " + i);
                    SSOConnector connector = new SSOConnector(serverUrl, randomCode);
                    connector.connect();
                    errorMessage = connector.getErrorMessage();
                    if(TextUtils.isEmpty(errorMessage)){
                        break;
                    }
                }
            } catch (Exception e) {
                SFLogN.error("SSOReConnect", "connect server exception", e);
                errorMessage = SSOLanguage.strings.connectFailedMessage;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            SSOReconnectDialog owner = ownerRef.get();
            if (owner != null) {
                progressDialog = new ProgressDialog(owner.context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle("");
                progressDialog.setMessage(SSOLanguage.strings.reconnectingMessage);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            SSOReconnectDialog owner = ownerRef.get();
            if (owner != null) {
                if (TextUtils.isEmpty(errorMessage)) {
                    owner.notifyResult(true);
                } else {
                    Toast.makeText(owner.context, errorMessage, Toast.LENGTH_SHORT).show();
                    owner.show2();
                }
            }
        }
    }

    public static interface ResultListener{
        void onResult(boolean success);
    }
}
