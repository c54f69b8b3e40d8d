/*
 * Starts and shows the package screen: openActivity packs the package's fields and the edit and
 * fromType flags into intent extras, and onCreate only sets the layout; nothing here reads those
 * extras back.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;

/**
 * A package and its invoices (CardbagPackageFragment), which may be edited or only looked at.
 */
public class CardbagPackageActivity extends CMPBaseActivity {

    /**
     * Only plain fields of data go into the intent, so data must not be null; the screen is
     * started from the caller's activity.
     */
    public static void openActivity(Activity activity, CardbagData data, boolean edit, int fromType) {
        Intent intent = new Intent(activity, CardbagPackageActivity.class);
        intent.putExtra("title", data.getName());
        intent.putExtra("id", data.getId());
        intent.putExtra("templateId", data.getTemplateId());
        intent.putExtra("formId", data.getFormId());
        intent.putExtra("summaryId", data.getSummaryId());
        intent.putExtra("edit", edit);
        intent.putExtra("fromType", fromType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbag_package);
    }

    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }
}
