/*
 * Hosts the message-list fragment declared in its layout and gives that fragment the first chance
 * to handle the back key.
 */
package com.rentedex.cmp.ui.main.conversation;

import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/**
 * The message list (FragmentMsg) as a screen of its own, opened from the expand bar ("55").
 */
public class MessageActivity extends CMPBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    public void onBackPressed() {
        // If the fragment is missing or does not consume the back press, the default back runs and
        // the screen closes.
        LifecycleFragment fragment = (LifecycleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_msg);
        if (fragment == null || !fragment.handlePhysicalBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return getString(R.string.app_string_msgTitle);
    }
}
