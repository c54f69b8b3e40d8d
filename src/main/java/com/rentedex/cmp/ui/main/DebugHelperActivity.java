/*
 * Lets a developer edit the debug mapping table held by CMPDebugUtil. A checkbox switches debug
 * mode, the add button puts a key and URL pair into CMPDebugUtil's map, and the clear button
 * empties that map. After each change, showMappings redraws the list from the map.
 */
package com.rentedex.cmp.ui.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.CMPDebugUtil;

import java.util.Map;

/**
 * Debug settings (reached by scanning the hourly debug code): turns debug mode on and maps page
 * addresses containing a key to another source, e.g. a developer's machine.
 */
public class DebugHelperActivity extends AppCompatActivity {
    /**
     * The text view that showMappings redraws. It is found in onCreate before the first
     * showMappings call.
     */
    private TextView mappings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_helper);
        mappings = findViewById(R.id.tv_debug_mappings);
        CompoundButton debug = findViewById(R.id.cb_debug_mode);
        debug.setChecked(CMPDebugUtil.isMapping());
        debug.setOnCheckedChangeListener((button, checked) -> CMPDebugUtil.setIsDebug(checked));
        EditText key = findViewById(R.id.et_debug_key);
        EditText url = findViewById(R.id.et_debug_url);
        findViewById(R.id.btn_debug_add).setOnClickListener(v -> {
            // Both fields must be non-empty. Adding a key that already exists replaces its URL, as
            // Map.put does.
            if (key.length() > 0 && url.length() > 0) {
                CMPDebugUtil.getMap().put(key.getText().toString(), url.getText().toString());
                showMappings();
            }
        });
        findViewById(R.id.btn_debug_clear).setOnClickListener(v -> {
            CMPDebugUtil.getMap().clear();
            showMappings();
        });
        // Draws the first time so that entries already in the map show when the screen opens.
        showMappings();
    }

    private void showMappings() {
        StringBuilder text = new StringBuilder();
        // Writes one "key -> url" line per entry, so an empty map leaves the view blank.
        for (Map.Entry<String, String> entry : CMPDebugUtil.getMap().entrySet()) {
            text.append(entry.getKey()).append(" -> ").append(entry.getValue()).append('\n');
        }
        mappings.setText(text);
    }
}
