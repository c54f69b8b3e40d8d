/*
 * Follows instant-meeting invitations from their arrival to the screen that shows them. The first
 * test has another user send an IM card message with meeting details, reconnects as the receiver,
 * and checks the screen that starts. On entering, that screen copies the password, opens the
 * meeting link and finishes. The second test feeds two invitations straight to InstantMeetingUtil,
 * turns the screen, and checks that the second invitation waits until the first screen is ignored
 * and destroyed.
 */
package com.rentedex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.main.conversation.MsgEnv;
import com.rentedex.rongyun.message.OACardMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

@RunWith(RobolectricTestRunner.class)
public class InstantMeetingActivityTest {
    private MsgEnv env;

    @After
    public void stop() {
        env.server.stop();
        // a screen the test left open would hold back the next test's invitations
        InstantMeetingUtil.currentInstantMeetingInfo = null;
    }

    @Test
    public void aReceivedInvitationShowsItsScreenAndEnteringCopiesThePasswordAndOpensTheMeeting() throws Exception {
        env = new MsgEnv();
        FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
        // IM is connected for a main activity before the card is sent.
        env.connectIm(main);
        // Li Si starts an instant meeting: its invitation card reaches the user when the IM connects again.
        JSONObject meeting = new JSONObject().put("meetingNum", "123456789").put("meetingPassword", "8888")
                .put("meetingUrl", "https://meeting.example/j/123456789").put("createId", "-1002").put("createName", "Li Si")
                .put("showContent", "邀请您参加即时会议");
        JSONObject card = new JSONObject().put("messageCategory", "109").put("createDate", String.valueOf(System.currentTimeMillis()))
                .put("messageContent", "即时会议").put("messageCard", meeting.toString());
        // Connects as -1002 to send a private card to -1001, then connects as -1001 so that the
        // card is delivered to the receiver.
        RongIMClient.connect("-1002", null);
        RongIMClient.getInstance().sendMessage(Message.obtain("-1001", Conversation.ConversationType.PRIVATE,
                new OACardMessage(card.toString().getBytes(StandardCharsets.UTF_8))), null, null, null);
        RongIMClient.connect("-1001", null);
        // Arrival is asynchronous, so await pumps the looper until the application has queued an
        // activity start.
        MsgEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent invitation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InstantMeetingActivity.class.getName(), invitation.getComponent().getClassName());

        InstantMeetingActivity screen = Robolectric.buildActivity(InstantMeetingActivity.class, invitation).setup().get();
        assertEquals("Li Si", ((TextView) screen.findViewById(R.id.tv_instant_name)).getText().toString());
        assertEquals("8888", ((TextView) screen.findViewById(R.id.tv_instant_pwd)).getText().toString());
        screen.findViewById(R.id.tv_instant_enter).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Entering starts a screen whose data is the meeting URL given in the card.
        assertEquals("https://meeting.example/j/123456789", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void turningTheScreenWhileAnInvitationShowsKeepsTheNextOneWaitingUntilItIsClosed() throws Exception {
        env = new MsgEnv();
        Robolectric.setupActivity(FragmentActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // The second invitation is held back while the first is shown, so only one start is
        // queued.
        InstantMeetingUtil.receiveInstantMeetingInfo(app, InstantMeetingInfo.fromJson(new JSONObject().put("createName", "Li Si")));
        InstantMeetingUtil.receiveInstantMeetingInfo(app, InstantMeetingInfo.fromJson(new JSONObject().put("createName", "Wang Wu")));
        ActivityController<InstantMeetingActivity> screen = Robolectric.buildActivity(InstantMeetingActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // Recreating the activity must not release the waiting invitation, so no new start
        // appears.
        screen.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The waiting invitation is only started with its info extra after the screen is ignored
        // and then paused, stopped and destroyed.
        screen.get().findViewById(R.id.tv_instant_ignore).performClick();
        screen.pause().stop().destroy();
        assertEquals("Wang Wu", ((InstantMeetingInfo) shadowOf(app).getNextStartedActivity().getSerializableExtra("info")).getCreateName());
    }
}
