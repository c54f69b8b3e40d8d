/*
 * A callback is stored under a new request id, and the id travels in the intent. The screen asks
 * for the permissions, then removes and runs the stored callback when it finishes. The system's
 * result codes are ignored, because the callback decides what was granted by checking again.
 */
package com.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An invisible screen that asks Android for permissions and reports when the user has answered, so
 * that any context can request them.
 */
public class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    private static final String KEY_REQUEST_ID = "requestId";
    /**
     * Guarded by the class lock, which request and finishWithResult both take.
     */
    private static final Map<Integer, Runnable> pendingResults = new HashMap<>();
    private static int nextRequestId;

    static synchronized void request(Context context, String[] permissions, Runnable onResult) {
        // Ids start at 1, so the default 0 read back from an intent without an id matches no
        // callback.
        int id = ++nextRequestId;
        pendingResults.put(id, onResult);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        intent.putExtra(KEY_REQUEST_ID, id);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // Before Android M, or with nothing to ask, it finishes at once and runs the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && permissions.length > 0) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not read here, since Request.deliver checks the grants itself.
        finishWithResult();
    }

    private void finishWithResult() {
        Runnable result;
        int id = getIntent().getIntExtra(KEY_REQUEST_ID, 0);
        synchronized (PermissionActivity.class) {
            // Removing the entry means each callback runs at most once.
            result = pendingResults.remove(id);
        }
        // The screen is closed before the callback runs.
        finish();
        if (result != null) {
            result.run();
        }
    }
}
