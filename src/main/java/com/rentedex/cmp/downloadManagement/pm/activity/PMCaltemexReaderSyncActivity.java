package com.rentedex.cmp.downloadManagement.pm.activity;

import android.os.Bundle;

/**
 * The reader locked to the presider's screen: it follows the presider's material, page and
 * handwriting, and the user cannot operate it, only leave the sync.
 */
public class PMCaltemexReaderSyncActivity extends PMCalteMexReaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSyncScreenLocked = true;
        super.onCreate(savedInstanceState);
    }
}
