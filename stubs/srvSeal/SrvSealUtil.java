// Stand-in for the seal SDK's native engine (srvSeal.SrvSealUtil). The engine is native code that
// isn't here: no document opens (objID stays 0), every operation reports failure or nothing, and
// the licence check (verifyLic) always refuses.
package srvSeal;

import android.graphics.Bitmap;

public class SrvSealUtil {
    private static final int FAILED = 0;

    public int objID;
    public int numPages;

    public int openFile(String path) {
        return FAILED;
    }

    public int openFile(byte[] data) {
        return FAILED;
    }

    public int openTempFile(String path) {
        return FAILED;
    }

    public int openTempFile(byte[] data) {
        return FAILED;
    }

    public int saveFile(int id, String path) {
        return FAILED;
    }

    public int saveFileEx(int id, String path, int flag) {
        return FAILED;
    }

    public int mergeFile(int id, String path, int atPage) {
        return FAILED;
    }

    public int login(int id, String userId, int auth, String date) {
        return FAILED;
    }

    /** Licence check: always refused. */
    public int verifyLic(String deviceId, String licence) {
        return FAILED;
    }

    public int setValue(int id, String key, String value) {
        return FAILED;
    }

    public int setValueEx(int id, String key, int index, int type, String value) {
        return FAILED;
    }

    public String getValueEx(int id, String key, int type, String arg, int index, String text) {
        return "";
    }

    public int insertEmbFile(int id, String key, String name, int pageIndex, int y, int x) {
        return FAILED;
    }

    public int insertNote(int id, String path, int type, int page, int x, int y, int width, int height) {
        return FAILED;
    }

    public String getNextNote(int id, String user, int type, String noteId) {
        return "";
    }

    public String getNoteByIndex(int id, int index, int attrs) {
        return "";
    }

    public int pasteNodes(int id, String nodes) {
        return FAILED;
    }

    public int delNode(int id, String noteId) {
        return FAILED;
    }

    public String copyNodes(int id) {
        return "";
    }

    public String copyNodesEx(int id, int index, String auth) {
        return "";
    }

    public int delPage(int id, int page) {
        return FAILED;
    }

    public int getPageCount(int id) {
        return 0;
    }

    public int gotoPage(int page) {
        return FAILED;
    }

    public int gotoPageNew(int page) {
        return FAILED;
    }

    public float getPageWidth(int id) {
        return 0;
    }

    public float getPageHeight(int id) {
        return 0;
    }

    public int setAndroidPageInfo(int id, float scaleX, float scaleY, int x, int y, int width, int height) {
        return FAILED;
    }

    public int attachPageBmp(Bitmap bitmap, int id) {
        return FAILED;
    }

    public int detachPageBmp(Bitmap bitmap, int id) {
        return FAILED;
    }

    public int drawAndroidPage(int id) {
        return FAILED;
    }

    public int drawDraftPageEx(int id, int x, int y) {
        return FAILED;
    }

    public int cancelDrawPage(int id) {
        return FAILED;
    }

    public byte[] getAIPData(int id) {
        return null;
    }

    public byte[] getData(int id) {
        return null;
    }

    public int setSealMode(int id, int mode) {
        return FAILED;
    }

    public int setSealBmpData(int id, String data, int position) {
        return FAILED;
    }

    public int addSeal(int id, String params, String arg, String mode) {
        return FAILED;
    }

    public byte[] getSignSHAData(int id) {
        return null;
    }

    public int getSignPos(int id) {
        return FAILED;
    }

    public String getNextSeal(int id, String sealId) {
        return "";
    }

    public String verifySeal(int id, String sealId) {
        return "";
    }
}
