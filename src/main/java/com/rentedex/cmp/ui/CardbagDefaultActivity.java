package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rentedex.cmp.R;

/**
 * The default card bag (CardbagDefaultFragment). fromType 2 opens it for a form, whose template
 * and form ids it takes: the invoices chosen then go back to the page through CMPOcrCardPlugin.
 */
public class CardbagDefaultActivity extends AppCompatActivity {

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
}
