/*
 * Adds only a static launcher on top of CardbagPackageActivity. It packs the template, form and
 * package ids and the title into the intent, with edit always true, so the inherited screen opens
 * editable.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * A package opened from its template's card list, to be filled in.
 */
public class CardbagCommonPackageActivity extends CardbagPackageActivity {

    public static void openActivity(Activity activity, int fromType, long templateId, long formId, long id, String name) {
        Intent intent = new Intent(activity, CardbagCommonPackageActivity.class);
        intent.putExtra("fromType", fromType);
        intent.putExtra("templateId", templateId);
        intent.putExtra("formId", formId);
        intent.putExtra("id", id);
        intent.putExtra("title", name);
        intent.putExtra("edit", true);
        activity.startActivity(intent);
    }
}
