package com.rentedex.cmp.ui.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.utiles.OnlineDevUtil;

/** Lists the user's other clients that are signed in now (desktop, web, chat app...). */
public class MultiDevicesLoginDialog extends Dialog {

    public MultiDevicesLoginDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_multi_devices);
        ServerInfo server = ServerInfoManager.getServerInfo();
        StringBuilder text = new StringBuilder();
        for (String kind : OnlineDevUtil.getOnlineDev(server == null ? "" : server.getServerID()).split(",")) {
            if (!kind.trim().isEmpty()) {
                text.append(text.length() > 0 ? "\n" : "").append(label(activity, kind.trim()));
            }
        }
        ((TextView) findViewById(R.id.tv_multi_devices)).setText(text);
        findViewById(R.id.tv_multi_devices_close).setOnClickListener(v -> dismiss());
    }

    private static String label(Activity activity, String kind) {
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
