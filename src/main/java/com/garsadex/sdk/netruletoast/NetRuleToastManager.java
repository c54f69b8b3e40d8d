/*
 * Shows at most one toast at a time over the current top activity when a network access is blocked
 * by a rule. showForbidToast parses the JSON into a NetForbidInfo, then posts building and showing
 * the toast to the main handler. The showing flag is raised before posting and lowered only by the
 * toast's dismiss callback, so calls arriving in between are dropped.
 */
package com.garsadex.sdk.netruletoast;

import jsonkit.internal.parser.JsonConverter;
import jsonkit.internal.parser.JsonParseException;

import android.app.Activity;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.netruletoast.bean.NetForbidInfo;
import com.garsadex.sdk.netruletoast.view.NetRuleForbidToast;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Network access rule toast controller
 */
public class NetRuleToastManager {

    private final String forbidAddressKey = "forbidAddress";

    /**
     * The holder class creates the shared instance on first use of getInstance, with thread safety
     * from JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final NetRuleToastManager instance = new NetRuleToastManager();
    }

    public static NetRuleToastManager getInstance() {
        return InstanceHolder.instance;
    }

    public NetRuleToastManager() {

    }

    /**
     * Volatile because onDismiss writes it on the main thread while showForbidToast reads it on
     * the caller's thread.
     */
    private volatile boolean showing = false;

    /**
     * Shows a toast for network access blocked by a rule
     * @param address JSON describing the forbidden access
     */
    public synchronized void showForbidToast(final String address) {
        SFLogN.info("SdpNetRuleToastManager", "showNetRuleForbidToast start address: " + address);
        if (showing) {
            SFLogN.info("SdpNetRuleToastManager", "toast is showing");
            return;
        }
        final Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.error2("SdpNetRuleToastManager", "showNetRuleForbidToast fail", "topActivity is null");
            return;
        }
        try {
            final NetForbidInfo forbidInfo = new JsonConverter().fromJson(address, NetForbidInfo.class);
            // When the parser returns null, the warning below is logged and showing stays false.
            if (forbidInfo != null) {
                // Set here, before posting, so a second call made before the runnable runs is
                // already rejected.
                showing = true;
                GarsadexCore.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NetRuleForbidToast toast = new NetRuleForbidToast(topActivity, forbidInfo);
                        toast.setDismissListener(new NetRuleForbidToast.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                SFLogN.info("SdpNetRuleToastManager", "showNetRuleForbidToast dismiss: " + forbidInfo.getForbidAddress());
                                // This is the only reset; without a dismiss, every later toast
                                // request is skipped.
                                showing = false;
                            }
                        });
                        SFLogN.info("SdpNetRuleToastManager", "showNetRuleForbidToast show: " + forbidInfo.getForbidAddress());
                        toast.show();
                    }
                });
            } else {
                SFLogN.warn2("SdpNetRuleToastManager", "showNetRuleForbidToast is fail", "showNetRuleForbidToast jsonParse is not JsonObject");
            }
        } catch (JsonParseException e) {
            // A parse failure leaves showing false, so the next call can still show a toast.
            SFLogN.error2("SdpNetRuleToastManager", "parse netforbidinfo is fail", "json is error");
        }
    }

}
