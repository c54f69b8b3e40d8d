package com.rentedex.cmp.ui.serversite;

import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/**
 * Switching to another unit, associated account or part-time post (AssMsgListFragment); with the
 * extra fromMsg, the list of the other units' new messages.
 */
public class AssMsgListActivity extends CMPBaseActivity {
    private AssMsgListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        fragment = (AssMsgListFragment) getSupportFragmentManager().findFragmentById(R.id.ll_common_content);
        if (fragment == null) {
            fragment = new AssMsgListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_common_content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragment.handlePhysicalBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return fragment.getView() == null ? "" : fragment.getScreenShotPageTitle();
    }
}
