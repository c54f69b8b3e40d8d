/*
 * Tests the message tab inside a signed-in main screen, where each test builds a MainScreenEnv,
 * opens MainActivity through it and stops it in finally. Stopping in finally closes the activity
 * and the office server even when an assertion fails, so nothing carries over to the next test.
 * Between them the tests cover the apps icon, the greeting and smart message that the first fetch
 * brings, and the smart-message queue.
 */
package com.rentedex.cmp.ui.main.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.speech.ui.activity.SpeechSmartMessageActivity;
import com.rentedex.cmp.ui.ImportantMsgActivity;
import com.rentedex.cmp.ui.SignInTestEnv;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;
import com.rentedex.cmp.utiles.GreetingAndSmartMsgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentMsgOnMainScreenTest {

    /** The portal shows common apps (isShowCommonApp), so the message tab's title has the apps icon. */
    @Test
    public void theAppsIconOpensTheAppsPage() throws Exception {
        // The default constructor signs in as "demo" against a freshly started server before the
        // screen opens.
        MainScreenEnv env = new MainScreenEnv();
        try {
            MainActivity main = env.open(MainActivity.class);
            env.tap(0);
            View apps = ((FragmentMsg) env.page()).getView().findViewById(R.id.msg_img_apps);
            // Waiting for the update check to end matters as well as visibility: while packages
            // update, a click on a title icon only shows the updating hint instead of opening its
            // page.
            MainScreenEnv.await(() -> apps.getVisibility() == View.VISIBLE && !CMPCheckUpdate.isUpdating());
            apps.performClick();
            assertEquals("http://application.m3.cmp/v/layout/app-application.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        } finally {
            env.stop();
        }
    }

    /** The main screen's first fetch of the messages brings the session's greeting and the unread smart message. */
    @Test
    public void signingInShowsTheGreetingAndTheSmartMessage() throws Exception {
        MainScreenEnv env = new MainScreenEnv();
        try {
            env.open(MainActivity.class);
            List<String> pages = new ArrayList<>();
            MainScreenEnv.await(() -> {
                // Each round drains every started intent, because the greeting page and the pop-up
                // may start in either order and across several rounds; an intent without a
                // component is recorded as null and not skipped.
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    pages.add(next.getComponent() == null ? null : next.getComponent().getClassName());
                }
                return pages.contains(ImportantMsgActivity.class.getName()) && pages.contains(MessagePopActivity.class.getName());
            });
        } finally {
            env.stop();
        }
    }

    /** A message that is no greeting shows on the smart-message page; closing it lets the next queued message show. */
    @Test
    public void closingTheSmartMessagePageShowsTheNextQueuedMessage() throws Exception {
        MainScreenEnv env = new MainScreenEnv();
        try {
            MainActivity main = env.open(MainActivity.class);
            // The greeting page holds the later pop-ups, so it must close before the queued
            // messages can show.
            MainScreenEnv.closeGreeting();
            GreetingAndSmartMsgUtil.getInstance().addMsg("{\"title\":\"会议提醒\",\"content\":\"10:00 周会\"}");
            GreetingAndSmartMsgUtil.getInstance().addMsg("{\"title\":\"待办提醒\",\"content\":\"提交周报\"}");
            GreetingAndSmartMsgUtil.getInstance().showMsgPage(main);
            // Building and tearing down the started smart-message page plays the user closing it.
            // Its destroy lets the util start the next queued message, which is why started() then
            // holds the second message's extra.
            Robolectric.buildActivity(SpeechSmartMessageActivity.class, SignInTestEnv.started(SpeechSmartMessageActivity.class)).setup().pause().stop().destroy();
            assertEquals("{\"title\":\"待办提醒\",\"content\":\"提交周报\"}", SignInTestEnv.started(SpeechSmartMessageActivity.class).getStringExtra("intelligent_message"));
        } finally {
            env.stop();
        }
    }
}
