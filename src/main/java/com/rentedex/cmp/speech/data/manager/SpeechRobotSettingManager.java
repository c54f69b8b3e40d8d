package com.rentedex.cmp.speech.data.manager;

/**
 * The assistant's per-user state.
 */
public class SpeechRobotSettingManager {

    /** Starts a new user's assistant state: what the last user was allowed is gone. */
    public static void resetSpeechRobotSetting() {
        SpeechAuthManager.reset();
    }
}
