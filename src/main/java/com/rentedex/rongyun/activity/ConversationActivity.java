/*
 * The layout holds the chat fragment; back presses and the screenshot title are both passed to
 * that fragment when it is present.
 */
package com.rentedex.rongyun.activity;

import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/**
 * The chat screen: hosts ConversationHolder for a rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=&amp;title=
 * address, as RongIM.startConversation opens it.
 */
public class ConversationActivity extends CMPBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; the activity handles it only when the fragment
        // is missing or returns false.
        LifecycleFragment holder = (LifecycleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_conversation_holder);
        if (holder == null || !holder.handlePhysicalBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        // No fragment means no screenshot title, given as null.
        LifecycleFragment holder = (LifecycleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_conversation_holder);
        return holder == null ? null : holder.getScreenShotPageTitle();
    }
}
