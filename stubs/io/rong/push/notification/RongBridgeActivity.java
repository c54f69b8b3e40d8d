// Stand-in for RongCloud push's notification trampoline (io.rong.push.notification.RongBridgeActivity):
// a tap on a notification the push stand-in posted starts the app's launcher with the message as
// the "data" extra.
package io.rong.push.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RongBridgeActivity extends Activity {
    public static final String EXTRA_DATA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            PushNotificationMessage message = getIntent().getParcelableExtra(EXTRA_DATA);
            launch.putExtra(EXTRA_DATA, message);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
        finish();
    }
}
