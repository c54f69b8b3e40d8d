/*
 * Reads the message JSON from the intent extra and fills the title and content. Close finishes the
 * screen; view opens the message's app page and then finishes.
 */
package com.rentedex.cmp.ui.main.conversation;

import android.os.Bundle;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import org.json.JSONObject;

/**
 * Pops up an unread smart (intelligent) office message ("intelligent_message": its JSON, with
 * title, content, appId and gotoParams): view opens its app page, close dismisses it.
 */
public class MessagePopActivity extends CMPBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_pop);
        JSONObject message;
        try {
            // A missing or unparsable extra throws here, and the screen closes before anything is
            // shown.
            message = new JSONObject(getIntent().getStringExtra("intelligent_message"));
        } catch (Exception e) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_message_pop_title)).setText(message.optString("title", getString(R.string.msg_pop_title)));
        ((TextView) findViewById(R.id.tv_message_pop_content)).setText(message.optString("content"));
        findViewById(R.id.tv_message_pop_close).setOnClickListener(v -> finish());
        findViewById(R.id.tv_message_pop_view).setOnClickListener(v -> {
            // Finishes after starting the app page so the pop-up does not stay behind it.
            CMPIntentUtil.startAppWebview(this, message.optString("appId"), message.optString("gotoParams"), "message");
            finish();
        });
    }

    @Override
    protected String getScreenShotPageTitle() {
        // Returns null, so this pop-up gives no screenshot page title.
        return null;
    }
}
