/*
 * The setters record the code, the permissions and the listeners. start() reads the current grant
 * state and then does one of three things: it answers at once, goes through the rationale
 * listener, or hands the denied permissions to PermissionActivity. Each answer comes from
 * deliver(), which checks the grants again and calls the listener.
 */
package com.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;
import java.util.List;

/**
 * One permission request, built by {@link AndPermission#with} and sent by {@link #start()}.
 */
public class Request {

    private final Context context;
    /**
     * Passed back to the listeners unchanged; 0 unless set.
     */
    private int requestCode;
    /**
     * Empty by default, so a request with no permissions succeeds at once with an empty list.
     */
    private String[] permissions = new String[0];
    private RationaleListener rationaleListener;
    private PermissionListener listener;

    Request(Context context) {
        this.context = context;
    }

    public Request requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Request rationale(RationaleListener rationaleListener) {
        this.rationaleListener = rationaleListener;
        return this;
    }

    public Request callback(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Answers at once when everything is granted. Otherwise asks Android for the denied
     * permissions, first through the rationale listener when the user has turned one down before.
     */
    public void start() {
        final List<String> denied = AndPermission.getDeniedPermissions(context, Arrays.asList(permissions));
        if (denied.isEmpty()) {
            deliver();
            return;
        }
        // The rationale is offered only when a listener is set, the context is an Activity, and at
        // least one denied permission is one the system says needs explaining.
        if (rationaleListener != null && context instanceof Activity && shouldShowRationale((Activity) context, denied)) {
            rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                @Override
                public void resume() {
                    ask(denied);
                }

                @Override
                public void cancel() {
                    // Dropping the request still answers: deliver() finds the permissions still
                    // denied and calls onFailed.
                    deliver();
                }
            });
            return;
        }
        // Only the denied ones are asked. For example, with READ and WRITE storage asked and READ
        // already granted, the system prompt shows WRITE alone.
        ask(denied);
    }

    private static boolean shouldShowRationale(Activity activity, List<String> denied) {
        for (String permission : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void ask(List<String> denied) {
        PermissionActivity.request(context, denied.toArray(new String[0]), new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        // Without a listener the result goes nowhere.
        if (listener == null) {
            return;
        }
        // The grant state is read again rather than taken from the prompt, so permissions granted
        // elsewhere in the meantime count too.
        List<String> denied = AndPermission.getDeniedPermissions(context, Arrays.asList(permissions));
        if (denied.isEmpty()) {
            // Success reports every asked permission, including those granted before the request.
            listener.onSucceed(requestCode, Arrays.asList(permissions));
        } else {
            listener.onFailed(requestCode, denied);
        }
    }
}
