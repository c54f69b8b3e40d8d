/*
 * Exercises ScreenDisplayUtil with Robolectric activities. When READ_PHONE_STATE and
 * WRITE_EXTERNAL_STORAGE are already granted, startScreenDisplay opens DeviceSearchActivity
 * directly. Otherwise it starts PermissionActivity, and denying there shows a dialog. stopDisplay
 * is checked through DeviceSearchActivity's static weak references to the float icon and the
 * player; the third test fills these in by hand and clears them afterwards.
 */
package com.rentedex.cmp.lib_screendisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hpplay.sdk.source.api.LelinkPlayer;
import com.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.ref.WeakReference;

/** Screen casting: start asks for its permissions and opens the device search; stop ends the cast and takes its float icon away. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDisplayUtilTest {

    @Test
    public void startOpensTheDeviceSearchOnceThePermissionsAreGranted() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // With both permissions granted up front, the next started activity is expected to be the
        // device search rather than a permission screen.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenDisplayUtil.startScreenDisplay(screen);

        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceSearchActivity.class.getName(), search.getComponent().getClassName());
        DeviceSearchActivity devices = Robolectric.buildActivity(DeviceSearchActivity.class, search).setup().get();
        // the casting stand-in finds no receivers
        assertEquals(devices.getString(R.string.device_search_none), ((TextView) devices.findViewById(R.id.device_search_state)).getText().toString());
    }

    @Test
    public void deniedPermissionsLeadToTheSettingsDialog() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing is granted here, so the started activity is PermissionActivity, with the
        // requested permissions in its "permissions" extra.
        ScreenDisplayUtil.startScreenDisplay(screen);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Request code 1 and two DENIED results, one for each of the two permissions the dialog
        // message names.
        asking.onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"), new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The expected message joins the two permission names and the failure text with single
        // spaces.
        assertEquals(screen.getString(R.string.read_phone_state_permission) + " " + screen.getString(R.string.file_permission) + " "
                + screen.getString(R.string.permission_message_permission_failed), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void stopRemovesTheFloatIcon() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WindowManager windows = (WindowManager) screen.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View icon = new View(screen.getApplicationContext());
        // The icon is added to the window manager first, so that its removal by stopDisplay shows
        // in the shadow's view list.
        windows.addView(icon, new WindowManager.LayoutParams());
        DeviceSearchActivity.floatIcon = new WeakReference<>(icon);
        DeviceSearchActivity.player = new WeakReference<>(new LelinkPlayer());
        ShadowWindowManagerImpl shown = Shadow.extract(windows);
        // The finally block clears both static references even if an assertion fails, so they
        // don't carry over into later tests in the same process.
        try {
            assertTrue(shown.getViews().contains(icon));
            ScreenDisplayUtil.stopDisplay(screen);
            assertFalse(shown.getViews().contains(icon));
        } finally {
            DeviceSearchActivity.floatIcon = null;
            DeviceSearchActivity.player = null;
        }
    }
}
