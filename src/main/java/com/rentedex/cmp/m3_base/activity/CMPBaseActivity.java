package com.rentedex.cmp.m3_base.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's native screens.
 */
public abstract class CMPBaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    /**
     * The title a screenshot of this screen is shared with; null for none.
     */
    protected abstract String getScreenShotPageTitle();
}
