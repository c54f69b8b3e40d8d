package com.rentedex.cmp.ui;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page for choosing people (CMPIntentUtil.startSelectPersonWebView). The page reads the
 * choice rules (extra "selectParam": maxSize, minSize...) and what the choice is for (extra
 * "type") through the chat plugin, which reads them here.
 */
public class SelectPersonActivity extends WebViewActivity {
    public static JSONObject jsonSelectParm;
    public static String selectType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        selectType = getIntent().getStringExtra("type");
        try {
            String param = getIntent().getStringExtra("selectParam");
            jsonSelectParm = param == null ? null : new JSONObject(param);
        } catch (JSONException e) {
            jsonSelectParm = null;
        }
        super.onCreate(savedInstanceState);
    }
}
