package com.rentedex.cmp.ui;

import android.os.Bundle;

import cmp.jsbridge.BridgeFragment;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog;

/**
 * A screen showing one web page fragment (the page stack of FragmentWeb), opened with the page
 * that its intent describes ("url", "pageInfo"...). Back goes back inside the page; with the
 * "useSuperBack" extra it closes the screen.
 */
public class WebViewActivity extends CMPBaseWebActivity {
    protected BridgeFragment page;
    private boolean downloadDialogShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        page = (BridgeFragment) getSupportFragmentManager().findFragmentById(R.id.web_page);
        if (savedInstanceState == null) {
            page.loadIntent(getIntent());
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("useSuperBack", false) || !page.handlePhysicalBack()) {
            super.onBackPressed();
        }
    }

    /** The zip update's progress dialog, shown once on this screen. */
    public void showDownloadDialog() {
        runOnUiThread(() -> {
            if (downloadDialogShown) return;
            downloadDialogShown = true;
            new ZIPUpdateDialog(this, getString(R.string.header_update_message, MAppManager.updateProcess), "",
                    getString(R.string.common_sure)).show(9951);
        });
    }

    @Override
    protected String getScreenShotPageTitle() {
        return page.getScreenShotPageTitle();
    }
}
