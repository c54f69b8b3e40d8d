/*
 * Turns each broadcast into one call on the registered NavBarLinserer: onReceive reads the
 * "method" extra, picks the matching interface method and passes the other extras to it as
 * arguments. The listener is set after construction through setNavBarLinserer and is read again on
 * every broadcast, so it can be replaced or cleared between broadcasts.
 */
package com.rentedex.cmp.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the pages' commands to the main screen's nav bar (action "CMP.ShowNavBroadReciever"):
 * extra "method" names the command, "appId", "show", "path" and "color" carry its arguments.
 */
public class ShowNavBroadReciever extends BroadcastReceiver {
    /**
     * Senders put this action on the Intent, and the receiver has to be registered with a filter
     * for it before onReceive is called.
     */
    public static final String ACTION = "CMP.ShowNavBroadReciever";

    public interface NavBarLinserer {
        void setBadge(String appId, boolean shouldShow);

        void showButtonNavBar(String path);

        void closeButtonNavBar();

        void closeStart();

        void setDefaultIndex(String appID);

        void addMask(String maskColor);

        void removeMask();
    }

    /**
     * Null until setNavBarLinserer is called, and every broadcast that arrives while it is null is
     * dropped.
     */
    private NavBarLinserer navBarLinserer;

    public void setNavBarLinserer(NavBarLinserer navBarLinserer) {
        this.navBarLinserer = navBarLinserer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        // A broadcast that comes before the listener is set, or that carries no "method", does
        // nothing.
        if (navBarLinserer == null || method == null) {
            return;
        }
        // A "method" value that matches none of the seven cases falls through the switch with no
        // effect.
        switch (method) {
            case "setBadge":
                // A missing "show" extra counts as false, so the badge is hidden; for example,
                // "setBadge" with appId "x" and no "show" calls setBadge("x", false).
                navBarLinserer.setBadge(intent.getStringExtra("appId"), intent.getBooleanExtra("show", false));
                break;
            case "showButtonNavBar":
                navBarLinserer.showButtonNavBar(intent.getStringExtra("path"));
                break;
            case "closeButtonNavBar":
                navBarLinserer.closeButtonNavBar();
                break;
            case "closeStart":
                navBarLinserer.closeStart();
                break;
            case "setDefaultIndex":
                navBarLinserer.setDefaultIndex(intent.getStringExtra("appId"));
                break;
            case "addMask":
                navBarLinserer.addMask(intent.getStringExtra("color"));
                break;
            case "removeMask":
                navBarLinserer.removeMask();
                break;
        }
    }
}
