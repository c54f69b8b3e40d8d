/*
 * The meeting's fields are held as strings and filled only through fromJson. The class is
 * Serializable so an instance can travel as an Intent extra.
 */
package com.rentedex.meeting;

import java.io.Serializable;

import org.json.JSONObject;

/** One instant (online video) meeting: its number, password and link, and who started it. */
public class InstantMeetingInfo implements Serializable {
    private String meetingNum;
    private String meetingPassword;
    private String meetingUrl;
    private String createId;
    private String createName;
    private String showContent;

    /** From the server's or a message's JSON (meetingNum, meetingPassword, meetingUrl|meetingLink...). */
    public static InstantMeetingInfo fromJson(JSONObject json) {
        InstantMeetingInfo info = new InstantMeetingInfo();
        info.meetingNum = json.optString("meetingNum");
        info.meetingPassword = json.optString("meetingPassword");
        // meetingUrl falls back to meetingLink when meetingUrl is absent. optString turns missing
        // keys into empty strings, so none of these fields is null.
        info.meetingUrl = json.optString("meetingUrl", json.optString("meetingLink"));
        info.createId = json.optString("createId");
        info.createName = json.optString("createName");
        info.showContent = json.optString("showContent");
        return info;
    }

    public String getMeetingNum() {
        return meetingNum;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }

    public String getMeetingUrl() {
        return meetingUrl;
    }

    public String getCreateId() {
        return createId;
    }

    public String getCreateName() {
        return createName;
    }

    public String getShowContent() {
        return showContent;
    }
}
