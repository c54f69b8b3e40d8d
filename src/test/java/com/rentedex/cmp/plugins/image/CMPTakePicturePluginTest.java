/*
 * Checks the camera plugin's takePicture flow: it starts the camera for a result, then opens a
 * confirm screen that stamps the time, date, place and user name on the photo. Setup grants
 * location permissions, sets a GPS fix and shadows the geocoder so the place comes out the same on
 * every run. takePhoto plays the camera's part and waits for the stamps, and answer hands the
 * confirm screen's result back to the host. The test retakes once, then uses the second photo and
 * checks the answer sent to the page.
 */
package com.rentedex.cmp.plugins.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.ui.ShowPictureActivity;
import com.rentedex.touchgallery.TouchGalleryActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A page takes a photo: the camera, then the confirm screen with time, date, place and name stamped on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CMPTakePicturePluginTest.Addresses.class)
public class CMPTakePicturePluginTest {
    private MeetingTestEnv env;

    @Before
    public void start() throws Exception {
        // Runs before the environment is built, so each test begins with fresh file-provider roots
        // for the camera's output file.
        TouchGalleryActivityTest.forgetFileProviderRoots();
        env = new MeetingTestEnv();
        Context app = RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS provider and a last known fix are all needed for a location;
        // latitude 31.22 comes back as lbsLatitude in the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.22);
        fix.setLongitude(121.54);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The device's address lookup: one street for every position. */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Reporting a geocoder as present lets the confirm screen look up an address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "上海市浦东新区世纪大道100号");
            address.setAdminArea("上海市");
            address.setLocality("浦东新区");
            return Collections.singletonList(address);
        }
    }

    @After
    public void stop() {
        env.server.stop();
    }

    /** The camera the plugin opened takes its photo; answers the confirm screen the plugin opens then. */
    private ShowPictureActivity takePhoto() throws Exception {
        ShadowActivity host = shadowOf(env.host);
        // The plugin's first started-for-result intent must be the image-capture action.
        ShadowActivity.IntentForResult camera = host.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 300-pixel grey picture under the file name of the camera's output URI, as a
        // camera app would have done.
        TouchGalleryActivityTest.picture(output.getLastPathSegment(), Color.GRAY, 300);
        // Returning RESULT_OK on the camera's intent makes the plugin open the confirm screen for
        // a result.
        host.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult confirm = host.getNextStartedActivityForResult();
        ShowPictureActivity screen = Robolectric.buildActivity(ShowPictureActivity.class, confirm.intent).setup().get();
        TextView name = screen.findViewById(R.id.username);
        TextView place = screen.findViewById(R.id.location);
        // The name and the geocoded place are filled in asynchronously, so the test waits for both
        // before checking them.
        env.until(() -> "Demo User".contentEquals(name.getText()) && place.getText().length() > 0);
        // The expected place is the address line's street part, then a dash, then the locality.
        assertEquals("世纪大道100号-浦东新区", place.getText().toString());
        // The time is two-digit hours and minutes; the date is a four-digit year, month and day
        // separated by dots, then a space and more text.
        assertTrue(((TextView) screen.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) screen.findViewById(R.id.date)).getText().toString().matches("\\d{4}\\.\\d\\d\\.\\d\\d .+"));
        return screen;
    }

    /** The screen's answer goes back to the plugin, as Android hands a finished screen's result to its caller. */
    private void answer(ShowPictureActivity screen) {
        assertTrue(screen.isFinishing());
        // The host gets the confirm screen's result code and intent, as if that screen had
        // returned to it.
        shadowOf(env.host).receiveResult(new Intent(env.host, ShowPictureActivity.class), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void againRetakesAndUseAnswersThePageWithTheStampedPhoto() throws Exception {
        // The username is stamped on the photo, and uploadPicUrl comes back unchanged in the
        // answer.
        env.exec("CMPTakePicturePlugin", "takePicture", "photo1", "[{\"username\":\"Demo User\",\"uploadPicUrl\":\"http://oa.test/up\"}]");

        ShowPictureActivity first = takePhoto();
        first.findViewById(R.id.repeat).performClick();
        // Retake sets CLICK_REPEAT in the result intent, and the plugin then starts the camera
        // again, which the second takePhoto expects.
        assertEquals(ShowPictureActivity.CLICK_REPEAT, shadowOf(first).getResultIntent().getIntExtra(ShowPictureActivity.RESULT_INTENT_KEY, -1));
        answer(first);

        ShowPictureActivity second = takePhoto();
        second.findViewById(R.id.use).performClick();
        answer(second);
        String answer = env.await("photo1", "picpath");
        // The JSON result is cut from the first opening brace to the last closing brace of the
        // callback string.
        JSONObject result = new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1));
        // A decodable file at picpath shows that the answer points at a real image.
        assertNotNull(BitmapFactory.decodeFile(result.getString("picpath")));
        assertEquals(31.22, new JSONObject(result.getString("picLocation")).getDouble("lbsLatitude"), 0.001);
        assertEquals("http://oa.test/up", result.getString("uploadPicUrl"));
    }
}
