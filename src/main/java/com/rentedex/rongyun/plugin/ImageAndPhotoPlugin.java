/*
 * Merges the camera and album choices into one toolbar entry with its own icon and title.
 * getPlugins builds the two child entries, camera first, each labelled from the application
 * context. Each child is pointed at this merged plugin through setRealPlugin, so ImagePlugin
 * registers this plugin, not itself, as the receiver of its picker result.
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;

import java.util.ArrayList;
import java.util.List;

public class ImageAndPhotoPlugin extends BaseMergePlugin {
    @Override
    protected List<ProxyPlugin> getPlugins() {
        List<ProxyPlugin> proxyPlugins = new ArrayList<>();

        CameraPlugin cameraPlugin = new CameraPlugin();
        cameraPlugin.setRealPlugin(this);

        ImagePlugin imagePlugin = new ImagePlugin();
        imagePlugin.setRealPlugin(this);

        proxyPlugins.add(new ProxyPlugin(SpeechApp.getInstance().getApplicationContext().getString(R.string.openCamera), cameraPlugin));
        proxyPlugins.add(new ProxyPlugin(SpeechApp.getInstance().getApplicationContext().getString(io.rong.imkit.R.string.rc_select_from_album), imagePlugin));
        return proxyPlugins;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.takepictue);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.takePicture);
    }

}
