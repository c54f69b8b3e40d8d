package com.rentedex.cmp.downloadManagement.utils;

/**
 * What a signing ended with: the document it was made on (originId), the user's handwriting
 * notes when it opened and when last saved, and whether they differ.
 */
public class CaltemexSignResult {
    private final String originId;
    private final String originNodes;
    private final String curNodes;
    private final boolean contentSign;
    private final boolean changed;

    CaltemexSignResult(String originId, String originNodes, String curNodes, boolean contentSign) {
        this.originId = originId;
        this.originNodes = originNodes;
        this.curNodes = curNodes;
        this.contentSign = contentSign;
        this.changed = curNodes != null && !curNodes.equals(originNodes);
    }

    public String getOriginId() {
        return originId;
    }

    public String getOriginNodes() {
        return originNodes;
    }

    public String getCurNodes() {
        return curNodes;
    }

    /**
     * The handwriting on the content (true) or on the OFD document (false).
     */
    public boolean isContentSign() {
        return contentSign;
    }

    public boolean isChanged() {
        return changed;
    }
}
