package com.rentedex.cmp.ui;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web page screen that stacks on the others; activityStack holds the ones open, oldest first.
 */
public class StackWebViewActivity extends WebViewActivity {
    public static final List<StackWebViewActivity> activityStack = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.add(this);
    }

    @Override
    public void onDestroy() {
        activityStack.remove(this);
        super.onDestroy();
    }
}
