package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/**
 * The default card bag (CardbagDefaultFragment). fromType 2 opens it for a form, whose template
 * and form ids it takes: the invoices chosen then go back to the page through CMPOcrCardPlugin.
 */
public class CardbagDefaultActivity extends CMPBaseActivity {

    public static void openActivity(Activity activity, int fromType, long templateId, long formId) {
        Intent intent = new Intent(activity, CardbagDefaultActivity.class);
        intent.putExtra("fromType", fromType);
        intent.putExtra("templateId", templateId);
        intent.putExtra("formId", formId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbag_default);
    }

    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }
}
