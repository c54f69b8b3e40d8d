/*
 * Builds its whole view in code: a padded TextView inside a ScrollView, filled from the launching
 * intent. Dismiss listeners sit in one static list shared by every instance, so the onDestroy of
 * any instance drains and notifies all of them, then broadcasts "showNextMsg" locally for whatever
 * waits on the next message.
 */
package com.rentedex.cmp.speech.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One intelligent message of the assistant ("intelligent_message": JSON with title and content),
 * or what a page picked for it ("result").
 */
public class SpeechSmartMessageActivity extends AppCompatActivity {
    /**
     * Static and unsynchronized: a listener added here waits until the next onDestroy of any
     * instance of this screen.
     */
    private static final List<OrderedDialogWrapper.OnDismissListener> dismissListeners = new ArrayList<>();

    /**
     * The listener is called once, at that next onDestroy, then dropped from the list.
     */
    public static void addDismissListener(OrderedDialogWrapper.OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = DensityUtil.dip2px(16);
        text.setPadding(padding, padding, padding, padding);
        String message = getIntent().getStringExtra("intelligent_message");
        if (message != null) {
            try {
                // org.json's optString gives empty text for a missing key, so a JSON without a
                // title starts with the blank line.
                JSONObject json = new JSONObject(message);
                text.setText(json.optString("title") + "\n\n" + json.optString("content"));
            } catch (Exception e) {
                // Text that does not parse as JSON is shown exactly as it came.
                text.setText(message);
            }
        } else {
            // Reached only without intelligent_message; if result is absent too, the TextView
            // shows nothing.
            text.setText(getIntent().getStringExtra("result"));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copying before clearing means a listener that adds another during notifyDismiss neither
        // breaks this loop nor gets notified in this round.
        List<OrderedDialogWrapper.OnDismissListener> listeners = new ArrayList<>(dismissListeners);
        dismissListeners.clear();
        for (OrderedDialogWrapper.OnDismissListener listener : listeners) {
            listener.notifyDismiss();
        }
        // Sent after all listeners have been told of the dismissal.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("showNextMsg"));
    }
}
