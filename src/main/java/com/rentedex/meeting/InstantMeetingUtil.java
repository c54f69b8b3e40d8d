package com.rentedex.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instant (online video) meetings: whether the user may start them (server "isOpen"), starting one
 * with chosen people or with a chat's members (server "create"), opening one by its link, and
 * showing the invitations that arrive, one screen at a time.
 */
public class InstantMeetingUtil {
    private static final String BASE = "/rest/instantMeeting/";

    public interface OpenInstantMeetingCall {
        void call(boolean isOpen);
    }

    /** The invitation on screen now (InstantMeetingActivity reads it). */
    public static InstantMeetingInfo currentInstantMeetingInfo;
    private static final ConcurrentLinkedQueue<InstantMeetingInfo> pending = new ConcurrentLinkedQueue<>();
    private static volatile boolean open;

    /** The last known answer now; call gets the server's answer when it comes. */
    public static boolean isOpenTXMeeting(OpenInstantMeetingCall call) {
        handleInstantMeetingPermission(call);
        return open;
    }

    /** Asks the server whether the user may start instant meetings; call may be null. */
    public static void handleInstantMeetingPermission(OpenInstantMeetingCall call) {
        String url = M3UrlUtile.getRequestV5Path(BASE + "isOpen");
        if (url == null) {
            return;
        }
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    open = new JSONObject(response).optBoolean("data");
                } catch (JSONException e) {
                    open = false;
                }
                if (call != null) {
                    call.call(open);
                }
            }

            @Override
            public void onError(JSONObject error) {
                if (call != null) {
                    call.call(false);
                }
            }
        });
    }

    /** Lets the user choose the people; handleSelectMemberData gets the choice. */
    public static void createTXInstantMeeting(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("type", "meetingSelectMember");
        intent.putExtra("selectParam", "{\"maxSize\":100,\"minSize\":1}");
        CMPIntentUtil.startSelectPersonWebView(activity, intent);
    }

    /** The people chosen on the select page ("data": member ids or {id}); starts the meeting. */
    public static void handleSelectMemberData(Activity activity, JSONObject object) {
        JSONArray members = new JSONArray();
        JSONArray chosen = object.optJSONArray("data");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject member = chosen.optJSONObject(i);
            members.put(member == null ? chosen.opt(i) : member.opt("id"));
        }
        create(activity, members, null, null, true);
    }

    /** Starts a meeting with the members of a chat (type "group" or "person"). */
    public static void createTXInstantMeetingByZhiXin(Activity activity, String targetId, String userId, String conversationName, String type) {
        JSONArray members = new JSONArray();
        if ("person".equals(type)) {
            members.put(userId).put(targetId);
        }
        create(activity, members, "group".equals(type) ? targetId : null, conversationName, false);
    }

    private static void create(Activity activity, JSONArray members, String groupId, String subject, boolean finish) {
        String url = M3UrlUtile.getRequestV5Path(BASE + "create");
        if (url == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("members", members).put("groupId", groupId).put("subject", subject);
        } catch (JSONException e) {
            return;
        }
        OkHttpRequestUtil.postAsync(url, body.toString(), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    InstantMeetingInfo info = InstantMeetingInfo.fromJson(new JSONObject(response).getJSONObject("data"));
                    openTXInstantMeeting(activity, info.getMeetingNum(), info.getMeetingPassword(), info.getMeetingUrl());
                } catch (JSONException e) {
                    AndroidUtil.toastShort(e.getMessage());
                }
                if (finish) {
                    activity.finish();
                }
            }

            @Override
            public void onError(JSONObject error) {
                AndroidUtil.toastShort(error.optString("message"));
            }
        });
    }

    /** Opens the meeting's link (the meeting app or the browser takes it). */
    public static void openTXInstantMeeting(Context context, String meetingNum, String meetingPassword, String meetingUrl) {
        String link = TextUtils.isEmpty(meetingUrl) || "null".equals(meetingUrl) ? "https://meeting.tencent.com/p/" + meetingNum : meetingUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AndroidUtil.toastShort(link);
        }
    }

    /** An invitation arrived: shown now, or after the one on screen closes. */
    public static void receiveInstantMeetingInfo(Context context, InstantMeetingInfo info) {
        pending.add(info);
        if (currentInstantMeetingInfo == null) {
            handleNextInstantMeetingInfo(context);
        }
    }

    /** Shows the next waiting invitation, if any (InstantMeetingActivity calls it on closing). */
    public static void handleNextInstantMeetingInfo(Context context) {
        InstantMeetingInfo next = pending.poll();
        currentInstantMeetingInfo = next;
        if (next == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, InstantMeetingActivity.class);
        intent.putExtra("info", next);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
