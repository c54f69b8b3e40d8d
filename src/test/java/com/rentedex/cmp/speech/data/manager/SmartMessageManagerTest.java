/*
 * Tests the smart-message polling driven by the main screen. The first test stores the assistant
 * settings, opens MainActivity and checks that the polled message shows in the latest alert
 * dialog. The other two start SmartMessageManager's auto refresh directly and count rounds through
 * its callback, to show that neither a failed request nor a failed settings lookup stops the
 * polling. SpeechAuthManager keeps the rights in static fields, so each test resets it and stops
 * the environment in finally; the auto-refresh tests also end the polling with onDestory.
 */
package com.rentedex.cmp.speech.data.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogQueue;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.object.SpeechSettingRealmBean;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SmartMessageManagerTest {

    @Test
    public void theMainScreenPollsTheSmartMessagesAndShowsThemInTheAssistantDialog() throws Exception {
        // The dialog queue is reset, so this test's dialogs are queued from empty.
        OrderedDialogQueue.reset();
        MainScreenEnv env = new MainScreenEnv();
        try {
            turnTheMessagesOn();
            env.open(MainActivity.class);
            // The greeting is closed, then the test waits until the rights fetch has filled both
            // the message config and the service data.
            MainScreenEnv.closeGreeting();
            MainScreenEnv.await(() -> SpeechAuthManager.messageConfig != null && SpeechAuthManager.xzServiceDada != null);
            env.controller.pause().resume(); // the polling starts on each resume
            MainScreenEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // The dialog's message is the title and the sentence, on separate lines.
            assertEquals("每日一句\n千里之行，始于足下", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            SpeechAuthManager.reset(); // static: later tests' users start without these rights
            env.stop();
        }
    }

    @Test
    public void aFailedRequestStillQueuesTheNextPoll() throws Exception {
        MainScreenEnv env = new MainScreenEnv();
        AtomicInteger rounds = new AtomicInteger();
        try {
            turnTheMessagesOnAndFetchTheirRights();
            // The server stops only after the rights are fetched, so the first polling request
            // fails.
            env.server.stop(); // the office server is unreachable
            SmartMessageManager.getInstance().initAutoRefresh(rounds::incrementAndGet);
            // The callback counts once per round, including a failed one; the 600000 ms idle below
            // must bring exactly one more round, making 2.
            MainScreenEnv.await(() -> rounds.get() == 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000)); // the server's remindStep
            assertEquals(2, rounds.get());
        } finally {
            SmartMessageManager.getInstance().onDestory();
            SpeechAuthManager.reset();
            env.stop();
        }
    }

    @Test
    public void aFailedSettingsLookupKeepsThePollGoing() throws Exception {
        MainScreenEnv env = new MainScreenEnv();
        AtomicInteger rounds = new AtomicInteger();
        try {
            turnTheMessagesOnAndFetchTheirRights();
            CMPUserInfoManager.clearUserInfo(); // signed out: the settings lookup finds no user and throws
            env.server.stop(); // no messages fetched, none left over for the later tests
            SmartMessageManager.getInstance().initAutoRefresh(rounds::incrementAndGet);
            MainScreenEnv.await(() -> rounds.get() == 1); // the round went on past the lookup to the request
        } finally {
            SmartMessageManager.getInstance().onDestory();
            SpeechAuthManager.reset();
            env.stop();
        }
    }

    /** As turnTheMessagesOn, then the message rights fetched as the main screen fetches them. */
    private static void turnTheMessagesOnAndFetchTheirRights() throws InterruptedException {
        turnTheMessagesOn();
        // Fetches the message rights as the main screen does; the await holds until both fields
        // are set.
        SpeechAuthManager.getMessageTicket();
        MainScreenEnv.await(() -> SpeechAuthManager.messageConfig != null && SpeechAuthManager.xzServiceDada != null);
    }

    /** The user's assistant settings (messages on, daily sentences only) and rights, as the sign-in page's CMPServerPlugin asks. */
    private static void turnTheMessagesOn() {
        SpeechSettingRealmBean settings = new SpeechSettingRealmBean();
        // The key joins the server id and the current user's id with an underscore; fields are set
        // by reflection.
        ReflectionHelpers.setField(settings, "servieId_userID", ServerInfoManager.getServerInfo().getServerID() + "_" + CMPUserInfoManager.getUserInfo().getUserID());
        ReflectionHelpers.setField(settings, "mainSwitch", true);
        ReflectionHelpers.setField(settings, "cultureSwitch", true);
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyToRealmOrUpdate replaces settings already stored under the same key.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(settings));
        }
        // Requests the speech rights with no callback.
        SpeechAuthManager.getSpeechAuth(null);
    }
}
