package com.rentedex.rongyun.plugin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.List;

/**
 * One chat-input entry standing for several plugins: a tap offers their names, and the chosen
 * one runs. The plugins start their pages with this entry as the result receiver, so each
 * result is handed to all of them (each checks its own request code).
 */
public abstract class BaseMergePlugin implements IPluginModule {
    /** A plugin offered under a name. */
    public static class ProxyPlugin {
        final String name;
        final IPluginModule plugin;

        public ProxyPlugin(String name, IPluginModule plugin) {
            this.name = name;
            this.plugin = plugin;
        }
    }

    private List<ProxyPlugin> plugins;

    protected abstract List<ProxyPlugin> getPlugins();

    private List<ProxyPlugin> plugins() {
        if (plugins == null) {
            plugins = getPlugins();
        }
        return plugins;
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension extension) {
        final List<ProxyPlugin> list = plugins();
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        new AlertDialog.Builder(currentFragment.getContext())
                .setItems(names, (dialog, which) -> list.get(which).plugin.onClick(currentFragment, extension))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ProxyPlugin proxy : plugins()) {
            proxy.plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
