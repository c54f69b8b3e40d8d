// Stand-in for the IM UI kit's picture picker (io.rong.imkit.plugin.image.PictureSelectorActivity):
// lists the device's images, lets the user check some and choose "original", and hands back
// "android.intent.extra.RETURN_RESULT" ({uri: 1, ...} in the order checked) and "sendOrigin".
package io.rong.imkit.plugin.image;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

import java.util.LinkedHashMap;

import io.rong.imkit.R;

public class PictureSelectorActivity extends Activity {
    private final LinkedHashMap<String, Integer> selected = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        final CheckBox origin = new CheckBox(this);
        origin.setText(R.string.rc_picsel_original);
        Button send = new Button(this);
        send.setText(R.string.rc_send);
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(origin);
        layout.addView(send);
        setContentView(layout);

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                final String uri = ContentUris.withAppendedId(images, cursor.getLong(0)).toString();
                CheckBox item = new CheckBox(this);
                item.setText(cursor.getString(1));
                item.setOnCheckedChangeListener((button, checked) -> {
                    if (checked) {
                        // Any number of images can be checked in this stub, unlike the kit's
                        // picker, which stops the user at nine.
                        selected.put(uri, 1);
                    } else {
                        selected.remove(uri);
                    }
                });
                list.addView(item);
            }
        }
        send.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("android.intent.extra.RETURN_RESULT", new JSONObject(selected).toString())
                    .putExtra("sendOrigin", origin.isChecked()));
            finish();
        });
    }
}
