/*
 * Toolbar entry for an external meeting app. A tap launches the app through ZhumuUtil when
 * isZhumuInstall reports it installed; otherwise it opens the app's website in whatever activity
 * handles ACTION_VIEW. Nothing is started for a result, so onActivityResult is empty.
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.utile.ZhumuUtil;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class ZhumuPlugin implements IPluginModule {


    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_zhumu);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.zhumu_meeting);
    }

    @Override
    public void onClick(Fragment fragment, RongExtension rongExtension) {
        if (ZhumuUtil.isZhumuInstall(fragment.getContext())) {
            ZhumuUtil.startZhumu(fragment.getContext());
        } else {
            // App not installed: open the download page in a browser
            Uri uri = Uri.parse("https://www.zhumu.com");
            // Throws ActivityNotFoundException if no installed app can view the URI.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
