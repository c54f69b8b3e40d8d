/*
 * Attaches a long-press hook to a view that shows a toast with the meeting connection's group,
 * connected flag, terminal code, sync state and presider id.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;

/**
 * In a debuggable build, a long press on the given view shows the meeting connection's state.
 */
public class PMDebugHookUtils {

    public static void init(final Activity activity, View view) {
        // Nothing is attached for a null view or a non-debuggable build, so the view keeps its own
        // long-press behaviour.
        if (view == null || (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PMCommunicateUtils utils = PMCommunicateUtils.getInstance();
                // The state is read at the moment of the press, not when the hook is set.
                PMViewUtils.showCenterToast(activity, "group=" + PMCommunicateClient.getInstance().getGroup()
                        + ", connected=" + PMCommunicateClient.getInstance().isConnected()
                        + ", terminal=" + PMCommunicateUtils.getMyTerminalCode(activity)
                        + ", syncing=" + utils.isSyncing() + ", presider=" + utils.getPresiderId());
                return true;
            }
        });
    }
}
