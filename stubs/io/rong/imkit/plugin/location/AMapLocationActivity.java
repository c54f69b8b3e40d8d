// Stand-in for the IM UI kit's map picker (io.rong.imkit.plugin.location.AMapLocationActivity): the
// map is a device service, so this screen offers the device's last known position with an
// editable place name and hands back "lat", "lng" and "poi".
package io.rong.imkit.plugin.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.R;

public class AMapLocationActivity extends Activity {
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView position = new TextView(this);
        final EditText poi = new EditText(this);
        poi.setHint(R.string.rc_plugin_location);
        Button send = new Button(this);
        send.setText(R.string.rc_send);
        layout.addView(position);
        layout.addView(poi);
        layout.addView(send);
        setContentView(layout);

        Location last = null;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The newest cached fix from any enabled provider is used and a fresh one is never
        // requested, unlike the kit's picker, which shows a live map with nearby places to choose
        // from.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        final Location found = last;
        if (found == null) {
            position.setText(R.string.rc_location_unknown);
            send.setEnabled(false);
            return;
        }
        position.setText(found.getLatitude() + ", " + found.getLongitude());
        send.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("lat", found.getLatitude()).putExtra("lng", found.getLongitude())
                    .putExtra("poi", poi.getText().toString()));
            finish();
        });
    }
}
