/*
 * After the default handling, every configuration change passes the activity and its new
 * configuration to CommonFoldingScreenUtil.noticeScreenChanged.
 */
package com.rentedex.cmp.common.base;

import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import com.rentedex.cmp.common.utils.CommonFoldingScreenUtil;

public class OtherBaseActivity extends AppCompatActivity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonFoldingScreenUtil.noticeScreenChanged(this,newConfig);
    }
}
