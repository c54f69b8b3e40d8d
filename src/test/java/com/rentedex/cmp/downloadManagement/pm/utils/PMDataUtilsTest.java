/*
 * Drives PMDataUtils and PMLogUtils against the meeting test setting. Each request's callback
 * stores its value in one shared field, which the test waits for through env.until before the next
 * request. The single test runs in order: it sends a log line, saves a bookmark and reads it back
 * in the material's main data, parses the topic tree, saves an annotation and lists annotated
 * materials, then deletes the bookmark and sees the list empty.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.downloadManagement.pm.model.PMAttach;
import com.rentedex.cmp.downloadManagement.pm.model.PMBookMark;
import com.rentedex.cmp.downloadManagement.pm.model.PMH5TreeData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The reader's calls to the office server: its log, the material's data with the user's
 * bookmarks, the topic's material tree and the user's annotated materials.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PMDataUtilsTest {
    private MeetingTestEnv env;
    /**
     * Holds the value of the latest callback. Only one request is outstanding at a time.
     */
    private Object result;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
    }

    @After
    public void stop() {
        env.server.stop();
    }

    /**
     * Clears result before the request starts, so awaitAnswer cannot return the previous request's
     * value. A callback that delivers null would leave the wait to time out.
     */
    private <T> PMBaseCallback<T> answer() {
        result = null;
        return t -> result = t;
    }

    @SuppressWarnings("unchecked")
    private <T> T awaitAnswer() throws Exception {
        env.until(() -> result != null);
        return (T) result;
    }

    @Test
    public void theReaderGetsAndKeepsItsDataOnTheServer() throws Exception {
        PMLogUtils.saveLogToServer("reader opened");
        // Expected form: "Android-", the device UUID, the signed-in user's name "Demo User", then
        // the message, joined by ": ".
        String log = "Android-" + DeviceUtils.getUuid(RuntimeEnvironment.getApplication()) + ": Demo User: reader opened";
        // Sending the log is asynchronous, so the test waits until the server has stored at least
        // one log line.
        env.until(() -> !env.server.meetings().logs().isEmpty());
        assertEquals(log, env.server.meetings().logs().get(0));

        PMDataUtils.requestSaveBookMark("7001", "page two", "1,30", answer());
        PMBookMark mark = awaitAnswer();
        assertEquals(7001L, (long) mark.getMaterialId());
        PMDataUtils.requestMainData("7001", answer());
        JSONObject main = awaitAnswer();
        assertEquals("page two", main.getJSONArray("bookMarkList").getJSONObject(0).getString("name"));
        assertEquals("Demo Co. meeting material", main.getString("waterMark"));

        PMDataUtils.requestAgendaAttachTreeM3("7001", "", answer());
        PMTreeDataParser tree = new PMTreeDataParser();
        // The tree gives two nodes. Its master node is material 7001, and the agenda parameters
        // name 7003 as the next material.
        tree.parseH5TreeDataToTreeViewData(this.<PMH5TreeData>awaitAnswer());
        assertEquals(2, tree.getTreeNodeList().size());
        assertEquals("7001", ((PMAttach) tree.getMasterNode().getValue()).getMaterialId());
        assertEquals("7003", tree.getAgendaParam().nextMaterialId);

        PMAttach report = (PMAttach) tree.getMasterNode().getValue();
        PMDataUtils.requestSaveAnnotation("7001", "<nodes/>", answer());
        assertTrue(this.<Boolean>awaitAnswer());
        PMDataUtils.requestHistoryAnnotation(report, answer());
        List<PMAttach> annotated = awaitAnswer();
        assertEquals("report.pdf", annotated.get(0).getFilename());
        // The annotated entry keeps the server's JSON, whose path ends with /file/6001.
        assertTrue(new JSONObject(annotated.get(0).getOriginJson()).getString("path").endsWith("/file/6001"));

        PMDataUtils.requestDelBookMark(mark, answer());
        assertTrue(this.<Boolean>awaitAnswer());
        PMDataUtils.requestMainData("7001", answer());
        assertEquals(0, this.<JSONObject>awaitAnswer().getJSONArray("bookMarkList").length());
    }
}
