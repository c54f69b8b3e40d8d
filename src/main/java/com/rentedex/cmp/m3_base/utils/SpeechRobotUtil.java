package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the speech robot (within the app) that a user signed in or out.
 */
public class SpeechRobotUtil {
    public static final String ACTION_LOGIN_IN = "com.rentedex.cmp.speech.LOGIN_IN";
    public static final String ACTION_LOGIN_OUT = "com.rentedex.cmp.speech.LOGIN_OUT";

    public static void sendLoginInSpeechRobotBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_LOGIN_IN).setPackage(context.getPackageName()));
    }

    public static void sendLoginOutSpeechRobotBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_LOGIN_OUT).setPackage(context.getPackageName()));
    }
}
