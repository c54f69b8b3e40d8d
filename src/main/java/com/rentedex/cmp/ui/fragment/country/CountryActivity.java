/*
 * Lists each entry of the country code array as a row and returns the tapped entry to the caller
 * as the activity result, then closes. Rows show the entry with "|" replaced by two spaces, while
 * the tap handler splits the original entry at "|".
 */
package com.rentedex.cmp.ui.fragment.country;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentedex.cmp.R;

/**
 * Picks the country of a phone number (R.array.country_codes, "name|+code"): the result has
 * "countryName" and "countryNumber".
 */
public class CountryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] countries = getResources().getStringArray(R.array.country_codes);
        String[] rows = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            rows[i] = countries[i].replace("|", "  ");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // split takes a regular expression, so the pipe is escaped; a "name|+code" entry gives
            // parts[0] "name" and parts[1] "+code".
            String[] parts = countries[position].split("\\|");
            setResult(RESULT_OK, new Intent().putExtra("countryName", parts[0]).putExtra("countryNumber", parts[1]));
            finish();
        });
        setContentView(list);
    }
}
