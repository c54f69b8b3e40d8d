/*
 * Coordinates the meeting-time prompts of one shared instance. It shows a meeting-started dialog
 * and a vote-started dialog on whatever activity is on top, fetches forced-vote details from a
 * REST endpoint and opens the vote web page, and forwards meeting, vote and sync events to a
 * registered PMMeetingListener and an optional reader VoteListener. The current meeting id, the
 * current PMVoteInfo and the dialog references are shared by all of these paths. Dialog fields are
 * read and written inside runOnUiThread, and their dismiss listeners null them again. init must
 * set the meeting id before voted or resetVote can match any event.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.downloadManagement.pm.activity.PMCalteMexReaderActivity;
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadManagement.pm.model.PMVoteInfo;
import com.rentedex.cmp.downloadManagement.pm.view.PMMeetingStartedDialog;
import com.rentedex.cmp.downloadManagement.pm.view.PMVoteStartedDialog;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.utils.CMPDecoupledUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PMMeetingStateViewUtils {
    private static final String TAG = "PMMeetingStateViewUtils";
    private PMMeetingStateViewUtils() {}

    /**
     * Holder idiom: the JVM creates sInstance the first time getInstance touches this class, and
     * class initialisation makes that happen once, so no locking is needed.
     */
    private static class PMMeetingStateViewUtilsHolder {
        private static PMMeetingStateViewUtils sInstance = new PMMeetingStateViewUtils();
    }

    /**
     * Returns the same object for the life of the process; destroy clears its state but never
     * replaces the instance.
     */
    public static final PMMeetingStateViewUtils getInstance() {
        return PMMeetingStateViewUtilsHolder.sInstance;
    }

    /**
     * A non-null field means a dialog was created and not yet dismissed; the dismiss listeners set
     * these back to null so the next event can build a fresh one.
     */
    private PMMeetingStartedDialog mMeetingStartedDialog;
    private PMVoteStartedDialog mVoteStartedDialog;
    private Dialog mProgressDialog;
    /**
     * Map handed out as is, so every caller reads and writes the same instance. It may be changed
     * while another thread goes through it (a page adds a listener while a meeting event is
     * delivered).
     */
    private Map<String, Object> mCallbackContextMap = new ConcurrentHashMap<>();
    /**
     * Starts empty, so before init any non-empty meetingId passed to voted or resetVote fails the
     * equals check and is ignored.
     */
    private String mMeetingId = "";

    /**
     * Sets only the meeting id; listeners, dialogs and vote info keep whatever they held before.
     */
    public void init(String meetingId) {
        mMeetingId = meetingId;
    }

    public Map<String, Object> getCallbackContextMap() {
        return mCallbackContextMap;
    }

    private PMMeetingListener mMeetingListener;

    public void setMeetingListener(PMMeetingListener listener) {
        mMeetingListener = listener;
    }

    public PMMeetingListener getMeetingListener() {
        return mMeetingListener;
    }

    private VoteListener mReaderVoteListener;

    public void setReaderVoteListener(VoteListener voteListener) {
        mReaderVoteListener = voteListener;
    }

    /**
     * True as soon as a reader listener is registered, whatever activity is on top; isInReader
     * additionally requires the top activity to be the reader activity.
     */
    public boolean inReaderOpened() {
        return mReaderVoteListener != null;
    }

    public boolean isInReader() {
        return mReaderVoteListener != null && BaseApplication.getInstance().getTopActivity() instanceof PMCalteMexReaderActivity;
    }

    /**
     * Drops the references without dismissing any dialog, and leaves mMeetingListener and the
     * callback map as they are.
     */
    public void destroy() {
        mMeetingStartedDialog = null;
        mVoteStartedDialog = null;
        mProgressDialog = null;
        mReaderVoteListener = null;
        mMeetingId = "";
        mVoteInfo = null;
    }

    public void showMeetingStartedDialog() {
        // While screen sync is in progress the prompt is dropped, not queued, so it will not
        // appear later when sync ends.
        if (PMCommunicateUtils.getInstance().isSyncing()) {
            return;
        }
        final Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the field checks and show() below always happen on the main thread.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A repeated meeting-started event while the dialog is up is ignored instead
                    // of stacking a second dialog.
                    if (mMeetingStartedDialog != null && mMeetingStartedDialog.isShowing()) {
                        return;
                    }
                    mMeetingStartedDialog = new PMMeetingStartedDialog(activity);
                    mMeetingStartedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMeetingStartedDialog = null;
                        }
                    });
                    mMeetingStartedDialog.setOnConfirmDialogListener(new PMMeetingStartedDialog.OnConfirmDialogListener() {
                        @Override
                        public void onOKClick(View view) {
                            // The group of PMCommunicateClient is used as the meeting id both for
                            // the listener and for the sign request that follows.
                            mMeetingListener.onMeetingStartConfirm(PMCommunicateClient.getInstance().getGroup());
                            requestMeetingSign();
                        }
                    });
                    mMeetingStartedDialog.show();
                }
            });
        }
    }

    public void showVoteStartedDialog(String meetingId, String voteId) {
        showVoteStartedDialog(meetingId, voteId, false);
    }

    public void hideVoteStartedDialog() {
        final Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVoteStartedDialog != null && mVoteStartedDialog.isShowing()) {
                    mVoteStartedDialog.dismiss();
                }
            }
        });
    }

    /**
     * readerContentChanged only switches the tip and button text to the save-and-vote wording; the
     * click handling below is the same either way.
     */
    public void showVoteStartedDialog(String meetingId, String voteId, boolean readerContentChanged) {
        if (PMCommunicateUtils.getInstance().isSyncing()) {
            return;
        }
        final Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A vote prompt yields to any visible vote or meeting-started dialog, and is
                    // then lost, not deferred.
                    if ((mVoteStartedDialog != null && mVoteStartedDialog.isShowing()) || (mMeetingStartedDialog != null && mMeetingStartedDialog.isShowing())) {
                        return;
                    }
                    mVoteStartedDialog = new PMVoteStartedDialog(activity);
                    // Replaces mVoteInfo with an object holding just the two ids, so voted and
                    // resetVote can match this vote before the server details are fetched.
                    mVoteInfo = new PMVoteInfo();
                    mVoteInfo.setMeetingId(meetingId);
                    mVoteInfo.setVoteId(voteId);
                    mVoteStartedDialog.setVoteInfo(mVoteInfo);
                    int tipsRes = R.string.pm_go_vote_tip;
                    if (readerContentChanged) {
                        tipsRes = R.string.pm_go_vote_with_save_tip;
                    }
                    mVoteStartedDialog.setContentText(activity.getString(tipsRes));
                    mVoteStartedDialog.setVoteText(activity.getString(readerContentChanged ? R.string.pm_save_and_vote : R.string.pm_vote_now));
                    mVoteStartedDialog.setOnConfirmDialogListener(new PMVoteStartedDialog.OnConfirmDialogListener() {
                        @Override
                        public void onSuspendClick(View view) {
                            // The listener gets the dialog's ids, falling back to mMeetingId with
                            // an empty vote id; the reader listener is always given an empty vote
                            // id.
                            if (mMeetingListener != null) {
                                if (mVoteStartedDialog.getVoteInfo() != null) {
                                    mMeetingListener.onVoteSuspend(mVoteStartedDialog.getVoteInfo().getMeetingId(), mVoteStartedDialog.getVoteInfo().getVoteId());
                                } else {
                                    mMeetingListener.onVoteSuspend(mMeetingId, "");
                                }
                            }
                            if (inReaderOpened()) {
                                mReaderVoteListener.onSuspend(mMeetingId, "");
                            }
                        }

                        @Override
                        public void onVoteClick(View view) {
                            // On the page tagged meetVote the listener handles navigation itself;
                            // elsewhere the vote page is opened through gotoVote, after the reader
                            // saves if it is open.
                            if ("meetVote".equals(mMeetingListener.getCurPageTag())) {
                                mVoteStartedDialog.dismiss();
                                if (mVoteStartedDialog.getVoteInfo() != null) {
                                    mMeetingListener.onGotoVote(mVoteStartedDialog.getVoteInfo().getMeetingId(), mVoteStartedDialog.getVoteInfo().getVoteId());
                                }
                            } else {
                                if (inReaderOpened()) {
                                    // Lets the reader save its edited content first; only when it
                                    // reports success is the vote page opened, and onError leaves
                                    // the dialog as it is.
                                    mReaderVoteListener.onBeforeVote(new BeforeVoteListener() {
                                        @Override
                                        public void onSuccess() {
                                            if (mVoteStartedDialog == null) {
                                                return;
                                            }
                                            // Once the content is saved the save-and-vote wording
                                            // no longer applies, so the texts fall back to the
                                            // plain vote wording.
                                            mVoteStartedDialog.setContentText(activity.getString(R.string.pm_go_vote_tip));
                                            mVoteStartedDialog.setVoteText(activity.getString(R.string.pm_vote_now));
                                            if (mVoteStartedDialog.getVoteInfo() != null) {
                                                // The top activity is fetched again because it may
                                                // have changed while the reader was saving.
                                                gotoVote(BaseApplication.getInstance().getTopActivity(), mVoteStartedDialog.getVoteInfo().getMeetingId());
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMsg) {

                                        }
                                    });
                                } else {
                                    if (mVoteStartedDialog.getVoteInfo() != null) {
                                        gotoVote(BaseApplication.getInstance().getTopActivity(), mVoteStartedDialog.getVoteInfo().getMeetingId());
                                    }
                                }
                            }
                        }
                    });

                    mVoteStartedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mVoteStartedDialog = null;
                        }
                    });

                    mVoteStartedDialog.show();
                }
            });
        }
    }

    /**
     * Overwrites the previous reference, so hideProgress can dismiss only the most recent progress
     * dialog.
     */
    private void showProgress(Activity activity, String msg) {
        mProgressDialog = CMPDialogUtil.showProgressDialog(activity, msg);
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The progress shown here is hidden by requestVoteInfo on every outcome, including its early
     * return during sync; only a successful fetch goes on to open the page.
     */
    public void gotoVote(final Activity activity, String meetingId) {
        showProgress(activity, activity.getString(R.string.pm_loading_data));
        requestVoteInfo(meetingId, new VoteListener() {
            @Override
            public void onRequestVote(PMVoteInfo voteInfo) {
                gotoVotePage();
            }
        });
    }

    private void gotoVotePage() {
        // Reads the vote info stored by the successful request; if a failure or voted/resetVote
        // cleared it first, nothing is opened.
        if (mVoteInfo == null) {
            return;
        }
        Intent intent = new Intent();
        // The page address is a fixed prefix, then "v", then the server-supplied path from
        // getM3Url.
        intent.putExtra("url", "http://conference.v5.cmp/" + "v" + mVoteInfo.getM3Url());
        intent.putExtra("useNativebanner", true);
        // Started with the application as context, so it does not depend on the activity that
        // asked for it.
        CMPDecoupledUtil.startWebViewActivity(BaseApplication.getInstance(), intent);
    }

    private PMVoteInfo mVoteInfo;

    /**
     * Example: with mMeetingId "m1" and mVoteInfo holding m1/v2, voted("m1","v1") changes nothing,
     * while voted("m1","v2") clears the vote info, tells the reader and closes the prompt.
     */
    public void voted(String meetingId, String voteId) {
        if (TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(voteId) || !meetingId.equals(mMeetingId)) {
            return;
        }
        if (mVoteInfo != null && meetingId.equals(mVoteInfo.getMeetingId()) && voteId.equals(mVoteInfo.getVoteId())) {
            mVoteInfo = null;
            if (mReaderVoteListener != null) {
                mReaderVoteListener.onVoted();
            }
            if (mVoteStartedDialog != null && mVoteStartedDialog.isShowing()) {
                mVoteStartedDialog.dismiss();
            }
        }
    }

    /**
     * Unlike the checks below, the meeting listener hears about every reset, including empty ids
     * or another meeting's ids.
     */
    public void resetVote(String meetingId, String voteId) {
        if (mMeetingListener != null) {
            mMeetingListener.onVoteReset(meetingId, voteId);
        }
        if (TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(voteId) || !meetingId.equals(mMeetingId)) {
            return;
        }
        if (mVoteInfo != null && meetingId.equals(mVoteInfo.getMeetingId()) && voteId.equals(mVoteInfo.getVoteId())) {
            mVoteInfo = null;
            if (inReaderOpened()) {
                mReaderVoteListener.onVoteReset(meetingId, voteId);
            }
            if (mVoteStartedDialog != null && mVoteStartedDialog.isShowing()) {
                mVoteStartedDialog.dismiss();
            }
        }
    }

    /**
     * Callback the reader uses to report whether saving its content before a vote succeeded.
     */
    public interface BeforeVoteListener {
        void onSuccess();

        void onError(String errorMsg);
    }

    /**
     * Abstract with empty bodies so each user overrides only what it needs; it serves both as the
     * long-lived reader listener and as the one-shot callback of requestVoteInfo.
     */
    public static abstract class VoteListener {
        public void onBeforeVote(BeforeVoteListener beforeVoteListener) {
        }

        public void onRequestVote(PMVoteInfo voteInfo) {
        }

        public void onVoted() {
        }

        public void onSuspend(String meetingId, String voteId) {
        }

        public void onVoteReset(String meetingId, String voteId) {
        }

        public void onError() {
        }
    }

    /**
     * These sync methods only forward to the meeting listener and do nothing when none is set.
     */
    public void receiveSyncApply(String meetingId) {
        if (mMeetingListener != null) {
            mMeetingListener.onSyncApplyRecv(meetingId);
        }
    }

    public void stopSyncScreen(String meetingId) {
        if (mMeetingListener != null) {
            mMeetingListener.onSyncStoped(meetingId);
        }
    }

    public void canJoinSync(String meetingId) {
        if (mMeetingListener != null) {
            mMeetingListener.onCanJoinSync(meetingId);
        }
    }

    public void requestVoteInfoFromReader() {
        // The reader listener may be null here; requestVoteInfo checks for that before each
        // callback.
        requestVoteInfo(PMCommunicateClient.getInstance().getGroup(), mReaderVoteListener);
    }

    public void requestVoteInfo(String meetingId, final VoteListener listener) {
        // Hides the progress that gotoVote may have shown and returns without any listener
        // callback.
        if (PMCommunicateUtils.getInstance().isSyncing()) {
            hideProgress();
            return;
        }
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessVoteResource/getForceVoteInfo")
                + "?meetingId=" + meetingId, new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt defaults to -1, so a reply without a code counts as a failure;
                    // success also needs a data object, which then replaces mVoteInfo.
                    if (jsonObject.optInt("code", -1) == 0 && jsonObject.optJSONObject("data") != null) {
                        PMVoteInfo voteInfo = GsonUtil.fromJson(jsonObject.optJSONObject("data"), PMVoteInfo.class);
                        mVoteInfo = voteInfo;
                        if (listener != null) {
                            listener.onRequestVote(mVoteInfo);
                        }
                    } else {
                        // Any other reply is logged with its full content, shown as a failure
                        // toast, reported through onError and clears the vote info.
                        PMLogUtils.saveLogToServer(String.format("request rest api getForceVoteInfo(%s) result: %s", meetingId, content));
                        PMViewUtils.showCenterToast(BaseApplication.getInstance(), R.string.pm_request_data_failed);
                        if (listener != null) {
                            listener.onError();
                        }
                        mVoteInfo = null;
                    }
                } catch (Exception e) {
                    PMLogUtils.saveLogToServer(String.format("request rest api getForceVoteInfo(%s) error: %s", meetingId, e.getMessage()));
                    PMViewUtils.showCenterToast(BaseApplication.getInstance(), R.string.pm_request_data_failed);
                    if (listener != null) {
                        listener.onError();
                    }
                    mVoteInfo = null;
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                mVoteInfo = null;
                if (listener != null) {
                    listener.onError();
                }
                hideProgress();
                PMViewUtils.showCenterToast(BaseApplication.getInstance(), R.string.pm_request_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api getForceVoteInfo(%s) failed", meetingId));
            }
        });
    }

    /**
     * Signs in to the meeting named by the PMCommunicateClient group; the reply is not stored.
     */
    public void requestMeetingSign() {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMeetingResource/meetingSign")
                + "?meetingId=" + PMCommunicateClient.getInstance().getGroup(), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A reply without code 0 and a data object is only logged, with no toast;
                    // toasts come only from a parse exception or a transport error.
                    if (!(jsonObject.optInt("code", -1) == 0 && jsonObject.optJSONObject("data") != null)) {
                        PMLogUtils.saveLogToServer(String.format("request rest api meetingSign(%s) result: %s", PMCommunicateClient.getInstance().getGroup(), content));
                    }
                } catch (Exception e) {
                    PMLogUtils.saveLogToServer(String.format("request rest api meetingSign(%s) error: %s", PMCommunicateClient.getInstance().getGroup(), e.getMessage()));
                    PMViewUtils.showCenterToast(BaseApplication.getInstance(), R.string.pm_request_data_failed);
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                PMViewUtils.showCenterToast(BaseApplication.getInstance(), R.string.pm_request_data_failed);
                PMLogUtils.saveLogToServer(String.format("request rest api meetingSign(%s) failed", PMCommunicateClient.getInstance().getGroup()));
            }
        });
    }
}
