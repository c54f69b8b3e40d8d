package com.rentedex.cmp.ui;

import android.os.Bundle;

import com.rentedex.cmp.R;

import java.util.Locale;

/**
 * The privacy agreement to read (R.string.privacy_protection_url in the app's language), or the
 * page of the "url" extra.
 */
public class PrivacyProtectionActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("url")) {
            Locale locale = Locale.getDefault();
            getIntent().putExtra("url", getString(R.string.privacy_protection_url) + "?language="
                    + locale.getLanguage() + "-" + locale.getCountry());
        }
        super.onCreate(savedInstanceState);
    }
}
