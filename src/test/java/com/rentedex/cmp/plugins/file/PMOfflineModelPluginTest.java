/*
 * Drives the offline plugin's storage of meeting 8001 for user -1001 against the test server.
 * cacheConferenceData stores the meeting record, downloads each listed material and keeps the
 * bookmarks and annotations; the other actions read, update and delete that store. cache is shared
 * with the meeting plugin's tests, which open the cached material offline. Each answer is matched
 * on a piece of text that the call helpers wait for.
 */
package com.rentedex.cmp.plugins.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The page keeps meeting 8001 for offline use: its record, its two materials' files, and the
 * user's bookmarks and handwriting on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PMOfflineModelPluginTest {
    /**
     * The meeting and user ids that every call's argument object starts with; they are spliced
     * into JSON text without braces.
     */
    static final String USER = "\"meetingId\":\"8001\",\"userId\":\"-1001\"";
    private MeetingTestEnv env;

    @Before
    public void start() throws Exception {
        env = new MeetingTestEnv();
    }

    @After
    public void stop() {
        env.server.stop();
    }

    /**
     * Wraps one argument object in an array and waits for an answer that contains text.
     */
    private String call(String action, String arg, String text) throws Exception {
        return env.call("PMOfflineModelPlugin", action, "[" + arg + "]", text);
    }

    /** cacheConferenceData, answered 50009 once the files are down; answers the local file of material 7001. */
    static File cache(MeetingTestEnv env) throws Exception {
        // materialIdName maps each file id to its file name and material id, and each file is
        // fetched from downloadUrl with the file id appended; the wait ends on code 50009 once
        // both files are down.
        env.call("PMOfflineModelPlugin", "cacheConferenceData", "[{" + USER + ",\"meetingTitle\":\"Quarterly review\","
                + "\"meetingState\":\"1\",\"modifyNo\":\"3\",\"updateDate\":100,\"materialCount\":\"2\",\"djAuthCode\":\"AUTH\","
                + "\"downloadUrl\":\"" + env.base + "/rentedex/rest/paperlessMaterialResource/file/\","
                + "\"materialIdName\":{\"6001\":[\"report.pdf\",\"7001\"],\"6002\":[\"figures.pdf\",\"7002\"]},\"saveBookmark\":1,\"saveAnnotation\":1,"
                + "\"bookMarks\":[{\"id\":1,\"materialId\":7001,\"entityId\":-1001,\"name\":\"page two\",\"location\":\"1,0\",\"createDate\":\"5\"}],"
                + "\"annotation\":[{\"entityId\":\"-1001\",\"materialId\":\"7001\",\"content\":\"first note\"}],"
                + "\"meetingMaterials\":[],\"agendas\":[]}]", "\"code\":\"50009\"");
        // getAttLocalPath finds the stored file of material 7001.
        String answer = env.call("PMOfflineModelPlugin", "getAttLocalPath", "[{" + USER + ",\"materialId\":\"7001\"}]", "50009");
        // The regex keeps only the path value of the answer, and the JSON escaping of slashes is
        // undone.
        return new File(answer.replaceAll("(?s).*\"path\":\"([^\"]*)\".*", "$1").replace("\\/", "/"));
    }

    @Test
    public void cachesTheMeetingWithItsFilesAndAnswersItsRecords() throws Exception {
        File report = cache(env);
        assertTrue(report + "", report.isFile() && report.getName().equals("report.pdf"));

        // The stored record comes back as an escaped JSON string, so the keys and values appear
        // with backslashed quotes.
        assertTrue(call("getConferenceData", "{\"userId\":\"-1001\"}", "Quarterly review").contains("\\\"modifyNo\\\":\\\"3\\\""));
        assertTrue(call("getAllConferenceIdVersion", "{\"userId\":\"-1001\"}", "8001").contains("\\\"materialCount\\\":\\\"2\\\""));
        // The stored modifyNo 3 is answered on its own in an array.
        call("getConferenceModifyNo", "{" + USER + "}", "[\"3\"]");
        // The bookmark named page two and the annotation first note come back together.
        assertTrue(call("getSignAndBookmarks", "{" + USER + "}", "page two").contains("first note"));
    }

    @Test
    public void aMaterialThatCannotBeDownloadedIsAnsweredWithAnError() throws Exception {
        // File 6009 is not on the server, so the download fails and the call is answered with a
        // false success flag.
        env.call("PMOfflineModelPlugin", "cacheConferenceData", "[{" + USER + ",\"meetingTitle\":\"Quarterly review\","
                + "\"meetingState\":\"1\",\"modifyNo\":\"3\",\"updateDate\":100,\"materialCount\":\"1\",\"djAuthCode\":\"AUTH\","
                + "\"downloadUrl\":\"" + env.base + "/rentedex/rest/paperlessMaterialResource/file/\","
                + "\"materialIdName\":{\"6009\":[\"minutes.pdf\",\"7009\"]},\"saveBookmark\":0,\"saveAnnotation\":0,"
                + "\"bookMarks\":[],\"annotation\":[],\"meetingMaterials\":[],\"agendas\":[]}]", ",false,");
    }

    @Test
    public void changesAndDeletesWhatIsStored() throws Exception {
        File report = cache(env);

        // The empty bookMarkData drops the page-two bookmark, and the new annotation replaces the
        // old one.
        call("updateSingAndBookmarks", "{" + USER + ",\"materialIds\":[\"7001\"],\"updateDate\":\"200\",\"bookMarkData\":\"\","
                + "\"annotationData\":\"[{\\\"entityId\\\":\\\"-1001\\\",\\\"materialId\\\":\\\"7001\\\",\\\"content\\\":\\\"second note\\\"}]\","
                + "\"saveBookmark\":1,\"saveAnnotation\":1}", "50009");
        assertFalse(call("getSignAndBookmarks", "{" + USER + "}", "second note").contains("page two"));

        // Deleting the meeting removes its downloaded files; reading its marks afterwards answers
        // code 50008.
        call("delConference", "{" + USER + "}", "50009");
        assertFalse(report.exists());
        call("getSignAndBookmarks", "{" + USER + "}", "\"code\":\"50008\"");
        // A null argument gives a failure with status 9 and code 50006.
        assertTrue(env.exec("PMOfflineModelPlugin", "getConferenceData", "bad", "[null]").contains("\"bad\",false,9,[{\"code\":50006"));
    }
}
