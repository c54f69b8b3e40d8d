/*
 * Builds its text once, in the constructor, from the online-devices string kept for the current
 * server, one localized line per comma-separated kind. The mute box starts from the stored flag.
 * On each change it stores the new value and sends it to the push server, so the setting applies
 * as soon as it is toggled.
 */
package com.rentedex.cmp.ui.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.utiles.OnlineDevUtil;
import com.rentedex.push.CmpPushManager;

/** Lists the user's other clients that are signed in now (desktop, web, chat app...) and mutes the phone's alerts meanwhile. */
public class MultiDevicesLoginDialog extends Dialog {

    public MultiDevicesLoginDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_multi_devices);
        ServerInfo server = ServerInfoManager.getServerInfo();
        StringBuilder text = new StringBuilder();
        // Splits on commas and skips blank items, trimming each; e.g. "pc, wechat," gives two
        // lines, the PC label then the WeChat label. With no server an empty id is passed.
        for (String kind : OnlineDevUtil.getOnlineDev(server == null ? "" : server.getServerID()).split(",")) {
            if (!kind.trim().isEmpty()) {
                // A newline goes only between entries, never before the first.
                text.append(text.length() > 0 ? "\n" : "").append(label(activity, kind.trim()));
            }
        }
        ((TextView) findViewById(R.id.tv_multi_devices)).setText(text);
        findViewById(R.id.tv_multi_devices_close).setOnClickListener(v -> dismiss());
        CheckBox mute = findViewById(R.id.cb_multi_devices_mute);
        // Only a stored "1" counts as muted; any other or missing value shows unchecked.
        mute.setChecked("1".equals(LocalDataUtile.getDataForKey("multi_device_mute", true, true)));
        mute.setOnCheckedChangeListener((v, checked) -> {
            LocalDataUtile.saveDataForKey("multi_device_mute", checked ? "1" : "0", true, true, true);
            CmpPushManager.setMuteConfigToServer(checked);
        });
    }

    private static String label(Activity activity, String kind) {
        // Matched case-insensitively; an unknown kind is shown as written.
        switch (kind.toLowerCase()) {
            case "pc":
                return activity.getString(R.string.online_dev_pc);
            case "uc":
                return activity.getString(R.string.online_dev_uc);
            case "wechat":
                return activity.getString(R.string.online_dev_wechat);
            default:
                return kind;
        }
    }
}
