/*
 * Shows a full-screen dialog whose WebView loads url, with option buttons shown or hidden
 * according to the keys parsed from optInfo. Submit and return dismiss the dialog and pass a
 * result map to the callback. The other options hand their value to startWebViewActivity, and back
 * only dismisses.
 */
package com.rentedex.cmp.downloadManagement.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentedex.cmp.downloadManagement.utils.CaltemexSignStateUtils;
import com.rentedex.cmp.downloadManagement.utils.DjOfdResultCallback;
import com.rentedex.cmp.downloadmanagment.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The leader's signing of an OFD document in the Caltemex online reader: the reader's page over
 * the signing options (optInfo). Submit and return end the signing through the callback (online
 * mode); the other options open their pages; back closes it.
 */
public class CaltemexOfdLeaderDialog extends Dialog implements View.OnClickListener {
    private final String mUrl;
    private final Map<String, String> mOptInfo;
    private final String mBpmId;
    private final DjOfdResultCallback mCallback;

    private CaltemexOfdLeaderDialog(Activity activity, String url, JSONObject optInfo, DjOfdResultCallback callback) {
        super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mUrl = url;
        // Option key to value: a key being present shows its button, and its value is what
        // startWebViewActivity receives.
        mOptInfo = CaltemexSignStateUtils.parseOptInfo(optInfo);
        // A null optInfo leaves bpmId empty in the result.
        mBpmId = optInfo == null ? "" : optInfo.optString("bpmId");
        mCallback = callback;
    }

    public static void showOnline(Activity activity, String url, JSONObject optInfo, DjOfdResultCallback callback) {
        new CaltemexOfdLeaderDialog(activity, url, optInfo, callback).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_caltemex_ofd_leader);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebView webView = findViewById(R.id.wv_ofd);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        findViewById(R.id.ll_back).setOnClickListener(this);
        // Each view's tag holds its key so onClick can tell the options apart. Matching is
        // case-sensitive, so optInfo must use "Return" with a capital R.
        option(R.id.tv_submit, "submit");
        option(R.id.tv_return, "Return");
        option(R.id.tv_sticky_notes, "stickyNotes");
        option(R.id.tv_assist_approve, "assistApprove");
        option(R.id.tv_history_record, "historyRecord");
    }

    private void option(int id, String key) {
        View view = findViewById(id);
        view.setTag(key);
        // An option whose key is missing from optInfo is GONE and so cannot be tapped.
        view.setVisibility(mOptInfo.containsKey(key) ? View.VISIBLE : View.GONE);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            dismiss();
            return;
        }
        String key = (String) v.getTag();
        if ("submit".equals(key) || "Return".equals(key)) {
            // The dialog closes before the callback runs; a tap on submit reports bpmId with
            // {"method": "submit", "onlineMode": true}.
            dismiss();
            Map<String, Object> result = new HashMap<>();
            result.put("method", key);
            result.put("onlineMode", true);
            mCallback.onDjEditSuccess(mBpmId, result);
        } else {
            // Other options pass the value stored under their key, which is their page's url.
            mCallback.startWebViewActivity(mOptInfo.get(key));
        }
    }
}
