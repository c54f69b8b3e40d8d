package com.rentedex.cmp.ui.main.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMsgOnMainScreenTest {

    /** The portal shows common apps (isShowCommonApp), so the message tab's title has the apps icon. */
    @Test
    public void theAppsIconOpensTheAppsPage() throws Exception {
        MainScreenEnv env = new MainScreenEnv();
        try {
            MainActivity main = env.open(MainActivity.class);
            env.tap(0);
            View apps = ((FragmentMsg) env.page()).getView().findViewById(R.id.msg_img_apps);
            MainScreenEnv.await(() -> apps.getVisibility() == View.VISIBLE && !CMPCheckUpdate.isUpdating());
            apps.performClick();
            assertEquals("http://application.m3.cmp/v/layout/app-application.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        } finally {
            env.stop();
        }
    }
}
