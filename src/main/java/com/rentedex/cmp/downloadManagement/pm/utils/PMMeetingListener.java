package com.rentedex.cmp.downloadManagement.pm.utils;

/**
 * Hears the meeting's events for the pages; curPageTag names the page listening last ("meetVote"
 * for the vote page).
 */
public abstract class PMMeetingListener {
    private String mCurPageTag;

    public PMMeetingListener(String pageTag) {
        mCurPageTag = pageTag;
    }

    public String getCurPageTag() {
        return mCurPageTag;
    }

    public void setCurPageTag(String pageTag) {
        mCurPageTag = pageTag;
    }

    public abstract void onMeetingStartConfirm(String meetingId);

    public abstract void onGotoVote(String meetingId, String voteId);

    public abstract void onVoteSuspend(String meetingId, String voteId);

    public abstract void onVoteReset(String meetingId, String voteId);

    public abstract void onSyncApplyRecv(String meetingId);

    public abstract void onSyncStoped(String meetingId);

    public abstract void onCanJoinSync(String meetingId);
}
