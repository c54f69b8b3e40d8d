package com.rentedex.cmp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;

/**
 * What the app offers, shown once after installing (and after an update to a new version) until
 * the user starts.
 */
public class GuideActivity extends AppCompatActivity {
    private static final String KEY = "guide_finished_";

    /** Whether the guide of this version was gone through. */
    public static boolean isGuideFinish() {
        return BaseApplication.getInstance().getSharedPreferences().getBoolean(KEY + version(), false);
    }

    private static String version() {
        try {
            BaseApplication app = BaseApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_start).setOnClickListener(v -> {
            BaseApplication.getInstance().getSharedPreferences().edit().putBoolean(KEY + version(), true).apply();
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
    }
}
