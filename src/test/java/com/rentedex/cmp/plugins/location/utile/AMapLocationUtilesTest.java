/*
 * Tests that a position request through AMapLocationUtiles either returns a fix, reports that
 * location services are off, or reports a denied permission. start() gives each test a fresh plain
 * activity and the shadow of its location service. locate() makes the request and records every
 * callback in heard as a short string, and each test compares heard's printed form. stop() forces
 * any running location to end, so a request never carries into the next test.
 */
package com.rentedex.cmp.plugins.location.utile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** A screen asks for the position; the permission answer starts locating (the device's location service, shadowed) or reports why not. */
@RunWith(RobolectricTestRunner.class)
public class AMapLocationUtilesTest {
    /**
     * Every callback appends here as "ok ..." or "error ...", so the list's toString, e.g. "[ok
     * 31.5]", checks both which callback ran and how many times.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity screen;
    private ShadowLocationManager locations;

    @Before
    public void start() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Shadow of the screen's location service; tests use it to set whether location is on,
        // which providers are enabled and the last known fix.
        locations = shadowOf((LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE));
    }

    @After
    public void stop() {
        AMapLocationUtiles.forceStopLocation();
    }

    private void locate() {
        // Both the JSON and string forms of success and error are overridden, so whichever one
        // AMapLocationUtiles calls shows up in heard; the JSON success records only lbsLatitude
        // and the JSON error only its code.
        AMapLocationUtiles.getLocation(screen, new LocationProvider.LocationListener(1, false) {
            public void success(JSONObject result) {
                heard.add("ok " + result.optDouble("lbsLatitude"));
            }

            public void error(JSONObject data) {
                heard.add("error " + data.optInt("code"));
            }

            public void success(String info) {
                heard.add("ok " + info);
            }

            public void error(String msg) {
                heard.add("error " + msg);
            }
        });
    }

    private void grant() {
        // Grants both coarse and fine location, so getLocation does not have to start the
        // permission screen.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void aGrantedPermissionStartsLocating() throws Exception {
        grant();
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        // The last known GPS fix, at latitude 31.5, is what the JSON success should report, giving
        // "ok 31.5".
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        locate();
        // Polls up to 100 times at 50 ms, about five seconds, and idles the main looper each time
        // so a result posted back to it gets delivered; the loop stops as soon as one entry has
        // arrived.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) { // the address is looked up off the main thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[ok 31.5]", heard.toString());
    }

    @Test
    public void locationServicesOffAreReportedAs28003() {
        grant();
        // Permission is granted but location is switched off; the error is expected without idling
        // the looper.
        locations.setLocationEnabled(false);
        locate();
        assertEquals("[error 28003]", heard.toString());
    }

    @Test
    public void aDeniedPermissionIsReported() {
        // No permission is granted here, so getLocation starts PermissionActivity; the test builds
        // that activity from the started intent and answers request code 1 with a denial for both
        // permissions, which must produce the string error.
        locate();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        asking.onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"), new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("[error get permissions error]", heard.toString());
    }
}
