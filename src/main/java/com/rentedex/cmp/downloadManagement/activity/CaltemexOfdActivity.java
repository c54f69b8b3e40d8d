/*
 * Opens a document full-screen in a DJContentView. Callers start it through startCalteMexActivity,
 * which stores the result callback in a static field and puts the path and authorisation code in
 * the intent. onCreate checks the code and then opens the file; if either step fails, it shows a
 * toast, tells the callback and finishes. onDestroy saves and releases the view and drops the
 * callback.
 */
package com.rentedex.cmp.downloadManagement.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.caltemex.showpdf.DJContentView;
import com.rentedex.cmp.downloadManagement.utils.DjOfdResultCallback;
import com.rentedex.cmp.downloadmanagment.R;

/**
 * Shows an OFD document in the Caltemex reader view, once the reader's licence accepts the
 * authorisation code.
 */
public class CaltemexOfdActivity extends Activity {

    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_EDIT = "isEdit";
    private static final String EXTRA_CODE = "djAuthCode";
    private static final String EXTRA_SHOW_SIGNET = "isShowSignet";
    private static final String EXTRA_BACK_THIRD = "isBackThird";

    /**
     * Static so the launcher can hand it over before the activity exists; a second launch replaces
     * it, and onDestroy clears it.
     */
    private static DjOfdResultCallback resultCallback;

    private DJContentView contentView;

    public static void startCalteMexActivity(Activity activity, String ofdPath, boolean isEdit, String djAuthCode,
                                             boolean isShowSignet, boolean isBackThird, DjOfdResultCallback callback) {
        resultCallback = callback;
        Intent intent = new Intent(activity, CaltemexOfdActivity.class);
        intent.putExtra(EXTRA_PATH, ofdPath);
        intent.putExtra(EXTRA_EDIT, isEdit);
        intent.putExtra(EXTRA_CODE, djAuthCode);
        intent.putExtra(EXTRA_SHOW_SIGNET, isShowSignet);
        intent.putExtra(EXTRA_BACK_THIRD, isBackThird);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = new DJContentView(this);
        setContentView(contentView);
        // Only a result of 1 counts as accepted; the return skips opening the file after fail has
        // already called finish.
        if (contentView.verifyUc(getIntent().getStringExtra(EXTRA_CODE)) != 1) {
            fail(getString(R.string.caltemex_ofd_auth_failed));
            return;
        }
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A path ending in .pdf, in any letter case, goes to openFile; anything else, including a
        // null path, goes to openTempFile. A result of zero or below counts as a failure.
        int rc = path != null && path.toLowerCase().endsWith(".pdf") ? contentView.openFile(path) : contentView.openTempFile(path);
        if (rc <= 0) {
            fail(getString(R.string.caltemex_ofd_open_failed));
        }
    }

    private void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (resultCallback != null) {
            resultCallback.onError(message);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves through the view before disposeResource releases it; this also runs after a failed
        // check or open.
        contentView.saveFile("");
        contentView.disposeResource();
        resultCallback = null;
    }
}
