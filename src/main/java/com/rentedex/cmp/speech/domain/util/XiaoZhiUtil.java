package com.rentedex.cmp.speech.domain.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.speech.data.manager.SmartMessageManager;
import com.rentedex.cmp.speech.data.manager.SpeechRobotSettingManager;
import com.rentedex.cmp.speech.ui.activity.SpeechSmartMessageActivity;

/**
 * The speech assistant ("XiaoZhi") as the app drives it: its smart messages, its floating button
 * and its screen. Listening for the wake word needs a speech engine, which this build has not, so
 * nothing listens and there is nothing to stop.
 */
public class XiaoZhiUtil {

    /** Runs when a round of the smart-message polling is over. */
    public interface QuickCall {
        void call();
    }

    /** Starts (or restarts) polling the smart messages. */
    public static void autoRefreshSmartMsg(QuickCall call) {
        SmartMessageManager.getInstance().initAutoRefresh(call);
    }

    /** Stops listening for the wake word. */
    public static void stopWeakUp(Context context) {
    }

    /** Hides the assistant's floating button on the top screen. */
    public static void hideRobot(Context context) {
        Activity top = BaseApplication.getInstance().getTopActivity();
        if (top instanceof CMPBaseWebActivity) {
            ((CMPBaseWebActivity) top).hideRobortButton();
        } else if (top instanceof CMPBaseActivity) {
            ((CMPBaseActivity) top).hideRobortButton();
        }
    }

    /** Signs the assistant out: no more smart messages, the user's state gone. */
    public static void logOutClear() {
        SmartMessageManager.getInstance().onDestory();
        SpeechRobotSettingManager.resetSpeechRobotSetting();
    }

    /** The assistant's screen, which takes what a page picked for it. */
    public static Intent getIntentToSpeech(Activity activity) {
        return new Intent(activity, SpeechSmartMessageActivity.class);
    }
}
