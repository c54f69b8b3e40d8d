/*
 * Exercises the meeting plugin's native side against the test meeting server. Pages register
 * listeners per page tag and meeting id, and later meeting events come back to them as further
 * answers to the listener's own call id. The tests follow events through to the listeners, the
 * vote prompt's suspend, vote and hide paths, and opening materials in the reader with and without
 * a licence code. They also cover the offline cache and the presider's sync invitation and join
 * request. Every test builds a fresh MeetingTestEnv and stops its server afterwards.
 */
package com.rentedex.cmp.plugins.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.downloadManagement.pm.activity.PMCalteMexReaderActivity;
import com.rentedex.cmp.downloadManagement.pm.activity.PMCaltemexReaderSyncActivity;
import com.rentedex.cmp.downloadManagement.pm.model.PMAttach;
import com.rentedex.cmp.downloadManagement.pm.view.PMMeetingStartedDialog;
import com.rentedex.cmp.downloadManagement.pm.view.PMVoteStartedDialog;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.main.MainScreenEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The meeting pages' native side: their listeners for the meeting's events, the vote prompt,
 * opening a material in the reader, and joining the presider's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PMCaltemexPluginTest {
    /**
     * The plugin name passed to every exec and call in this class.
     */
    private static final String P = "PMCaltemexPlugin";
    private MeetingTestEnv env;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
    }

    @After
    public void stop() {
        env.server.stop();
    }

    /** The page listens to the meeting; answers the call's id, whose later answers are the events. */
    private String listen(String page, String meeting) {
        // Using the page tag in the call id lets each test find the answers meant for one page.
        String id = "listen-" + page;
        String answer = env.exec(P, "add_meeting_listener", id, "[{\"pageTag\":\"" + page + "\",\"meetingId\":\"" + meeting + "\"}]");
        // In callbackFromNative the arguments are id, success flag, status 1, the result and a
        // last true that keeps the callback open, so later events can arrive on the same id.
        assertTrue(answer, answer.contains("\"" + id + "\",true,1,[{}],true"));
        return id;
    }

    @Test
    public void meetingEventsReachThePagesListeningForTheMeeting() throws Exception {
        env.connect();
        // The two listeners on meeting 7000 check that events for meeting 8001 don't reach other
        // meetings' pages.
        listen("old1", "7000");
        listen("old2", "7000");
        String list = listen("list", "8001");
        String detail = listen("detail", "8001");

        env.serverEvent("pm_vote_reset", "{\"meetingId\":\"8001\",\"voteId\":\"9001\"}");
        // The answer carries the event as an escaped JSON string, hence the backslashes around
        // each key and value.
        env.await(list, "{\\\"voteReset\\\":{\\\"meetingId\\\":\\\"8001\\\",\\\"voteId\\\":\\\"9001\\\"}}");
        env.await(detail, "voteReset");
        assertNull(env.answer("listen-old1", "voteReset"));

        // Once detail is removed, only list hears the next event.
        env.exec(P, "remove_meeting_listener", "remove", "[{\"pageTag\":\"detail\",\"meetingId\":\"8001\"}]");
        env.serverEvent("apply_recv", "");
        env.await(list, "applyRecv");
        assertNull(env.answer(detail, "applyRecv"));

        // Opening the meeting shows the meeting-started dialog; its OK click tells the list page
        // and signs user -1001 into meeting 8001 on the server.
        env.serverEvent("pm_meeting_open", "");
        env.until(() -> ShadowDialog.getLatestDialog() instanceof PMMeetingStartedDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        env.await(list, "meetingStartedConfirm");
        env.until(() -> env.server.meetings().signedIn("8001", "-1001"));

        // After leaving, the earlier listeners no longer hear stop_sync, while the one added
        // afterwards does.
        env.exec(P, "leave_meeting", "leave", "[{}]");
        String after = listen("after", "8001");
        env.serverEvent("stop_sync", "1");
        env.await(after, "syncStoped");
        assertNull(env.answer(list, "syncStoped"));
    }

    @Test
    public void theVotePromptSuspendsOpensTheVotePageAndCloses() throws Exception {
        env.connect();
        String list = listen("list", "8001");
        String vote = "[{\"meetingId\":\"8001\",\"voteId\":\"9001\"}]";

        // The call id differs each time; the dialog is created on the main looper, hence the pump
        // before it is looked up.
        env.exec(P, "show_vote_strated_dialog", "show1", vote);
        env.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PMVoteStartedDialog && dialog.isShowing());
        // Suspend closes the prompt and sends voteSuspend with the meeting and vote ids to the
        // listening page.
        dialog.findViewById(R.id.tv_suspend).performClick();
        assertFalse(dialog.isShowing());
        env.await(list, "{\\\"voteSuspend\\\":{\\\"meetingId\\\":\\\"8001\\\",\\\"voteId\\\":\\\"9001\\\"}}");

        env.exec(P, "show_vote_strated_dialog", "show2", vote);
        env.pump();
        dialog = ShadowDialog.getLatestDialog();
        // Vote shows a progress dialog while the vote page's URL is built, then opens it with the
        // ids as query parameters; the prompt stays open until the page reports the vote.
        dialog.findViewById(R.id.tv_vote).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        env.until(() -> !loading.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals("http://conference.v5.cmp/v/paperless/vote.html?meetingId=8001&voteId=9001",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        env.exec(P, "voted", "voted", vote);
        env.pump();
        assertFalse(dialog.isShowing());

        env.exec(P, "show_vote_strated_dialog", "show3", vote);
        env.pump();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // hide closes a prompt that is showing without sending any event.
        env.exec(P, "hide_vote_strated_dialog", "hide", "[]");
        env.pump();
        assertFalse(dialog.isShowing());
    }

    /** Without a reader code the user is told and the page gets no success; the server's config brings the code. */
    @Test
    public void opensTheMaterialInTheReaderWhoseLicenceCheckRefuses() throws Exception {
        // Two materials: the first is marked curOpen and has a download path, the second carries
        // only its ids and name.
        String materials = "[{\"fileId\":\"6001\",\"materialId\":\"7001\",\"filename\":\"report.pdf\",\"fileType\":\".pdf\","
                + "\"curOpen\":true,\"path\":\"" + env.base + "/rentedex/rest/paperlessMaterialResource/file/6001\","
                + "\"extData\":{\"fileId\":\"6001\",\"lastModified\":\"1\"}},{\"fileId\":\"6002\",\"materialId\":\"7002\",\"filename\":\"figures.pdf\"}]";
        // With no reader code stored, the user gets a toast, the call gets no answer and no screen
        // starts.
        env.exec(P, "openOFD", "nocode", materials);
        env.until(() -> MainScreenEnv.toasted(R.string.str_dj_no_code));
        assertNull(env.answer("nocode", "report.pdf"));
        assertNull(shadowOf(env.host).getNextStartedActivity());

        // Refreshing the app list and config from the server stores the reader code that the next
        // open needs.
        env.call("CMPAccountPlugin", "refreshAppListAndConfigInfo", "[]", "true,1");
        env.call(P, "openOFD", materials, "report.pdf");
        Intent intent = shadowOf(env.host).getNextStartedActivity();
        List<PMAttach> attaches = intent.getParcelableArrayListExtra("attachList");
        assertEquals(2, attaches.size());
        // The current material has been downloaded to a real file before the reader starts.
        assertTrue(attaches.get(0).isCurOpen() && new File(attaches.get(0).getFilePath()).isFile());
        // Each attachment, even one not downloaded, carries the reader code taken from the server
        // config.
        assertEquals("standin-reader-code", attaches.get(1).getDjAuthCode());

        // The reader screen's licence check rejects the code, so the screen toasts the failure and
        // finishes.
        PMCalteMexReaderActivity reader = Robolectric.buildActivity(PMCalteMexReaderActivity.class, intent).setup().get();
        env.until(reader::isFinishing);
        assertTrue(ShadowToast.showedToast(reader.getString(R.string.pm_auth_failed)));
    }

    @Test
    public void opensACachedMaterialOffline() throws Exception {
        // Caches meeting 8001 through the offline plugin first, so the offline open can find the
        // local file of material 7001.
        File report = PMOfflineModelPluginTest.cache(env);
        // hasDownload true and hasAnnotation false become canSaveLocal true and canEdit false on
        // the attachment; 50009 is the code the answer must contain.
        env.call(P, "openOfflineOFD", "[{" + PMOfflineModelPluginTest.USER + ",\"materialId\":\"7001\",\"agendaId\":\"8001\","
                + "\"material\":{\"path\":\"p\",\"materialAuthorityBO\":{\"hasDownload\":true,\"hasAnnotation\":false}}}]", "50009");
        Intent intent = shadowOf(env.host).getNextStartedActivity();
        assertEquals("offline", intent.getStringExtra("model"));
        PMAttach attach = intent.<PMAttach>getParcelableArrayListExtra("attachList").get(0);
        assertEquals(report.getPath(), attach.getFilePath());
        // The code comes from the cached meeting record, not from the ofd config.
        assertEquals("AUTH", attach.getDjAuthCode());
        assertTrue(attach.isCanSaveLocal() && !attach.isCanEdit());
    }

    @Test
    public void thePresidersInvitationOpensTheMaterialLockedToTheirScreen() throws Exception {
        LocalDataUtile.saveDataForKey("config_key_ofd", "{\"data\":{\"reader\":\"dj\",\"djAuthCode\":\"AUTH\"}}", true, true, true);
        // The presider joins the meeting server as a second connection with its own device id.
        MeetingTestEnv.Peer presider = env.peer("presider-device_-1002");
        env.connect();
        String invite = new JSONObject().put("cmd", "invite_sync").put("user", "Li Si").put("orien", 2)
                .put("ofp", "{\"fileId\":\"6001\",\"materialId\":\"7001\",\"filename\":\"report.pdf\",\"fileType\":\".pdf\",\"path\":\""
                        + env.base + "/rentedex/rest/paperlessMaterialResource/file/6001\",\"extData\":{\"fileId\":\"6001\",\"lastModified\":\"1\"}}").toString();
        // The invitation is sent to this device's terminal id on channel pm_glb; its ofp field
        // names the material to open.
        presider.send(new JSONObject().put("receiver", env.terminal)
                .put("data", new JSONObject().put("channel", "pm_glb").put("time", 1).put("data", invite).toString()));
        // Peeking first waits without taking the intent from the queue, which the next line then
        // takes.
        env.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PMCaltemexReaderSyncActivity.class.getName(), intent.getComponent().getClassName());
        // The presider's orien value 2 is passed on as the orientation extra.
        assertEquals(2, intent.getIntExtra("orientation", 0));
        PMAttach attach = intent.<PMAttach>getParcelableArrayListExtra("attachList").get(0);
        // The opened copy gets the fileId with a _syncLocked suffix and cannot be edited, so it
        // follows the presider's screen.
        assertEquals("6001_syncLocked", attach.getFileId());
        assertTrue(new File(attach.getFilePath()).isFile() && !attach.isCanEdit());
    }

    @Test
    public void joinSyncAsksThePresiderThroughTheMeetingServer() throws Exception {
        MeetingTestEnv.Peer presider = env.peer("presider-device_-1002");
        env.connect();
        String list = listen("list", "8001");
        // This invitation has no path and no receiver, and it reaches the page as a canJoinSync
        // event rather than opening the reader.
        String invite = new JSONObject().put("cmd", "invite_sync").put("user", "Li Si")
                .put("ofp", "{\"fileId\":\"6001\",\"materialId\":\"7001\"}").toString();
        presider.send(new JSONObject().put("receiver", "")
                .put("data", new JSONObject().put("channel", "pm_glb").put("time", 1).put("data", invite).toString()));
        env.await(list, "canJoinSync");

        // While connected, joinSync answers true and sends req_join_sync to the presider with this
        // device's terminal id as sender.
        env.call(P, "joinSync", "[]", "[\"true\"]");
        assertEquals(env.terminal, presider.read("req_join_sync").getString("sender"));

        // After disconnecting, joinSync answers false.
        env.call("PMCommunicatePlugin", "disconnect", "[]", "断开连接成功");
        env.call(P, "joinSync", "[]", "[\"false\"]");
    }
}
