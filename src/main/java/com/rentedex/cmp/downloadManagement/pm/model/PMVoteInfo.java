package com.rentedex.cmp.downloadManagement.pm.model;

/**
 * The vote a meeting asks its members to take: m3Url is the vote page's address, showNotice whether
 * the reader offers a button to it.
 */
public class PMVoteInfo {
    private String meetingId;
    private String voteId;
    private String m3Url;
    private boolean showNotice;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getM3Url() {
        return m3Url;
    }

    public void setM3Url(String m3Url) {
        this.m3Url = m3Url;
    }

    public boolean isShowNotice() {
        return showNotice;
    }

    public void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
    }
}
