/*
 * Hosts FileSelectFragment over the whole content area, handing it the launching intent's extras
 * as arguments and using the title extra as the screen title.
 */
package com.rentedex.cmp.plugins.file.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The file picker screen: its title from the extras, the picking in FileSelectFragment.
 */
public class FileSelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(FileSelectFragment.C_sFileSelect_Title));
        // After recreation the fragment manager restores the earlier fragment, and adding another
        // would stack a second copy.
        if (savedInstanceState == null) {
            FileSelectFragment fragment = new FileSelectFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
