/*
 * Builds the one-line summary text for a group notification message from its operation name, the
 * group name and the operator nickname. The group name comes from the JSON extra and the operator
 * nickname from the JSON data, and each known operation selects a formatted string resource.
 * Missing data or a JSON parse failure gives null. An unknown operation gives an empty summary.
 * Any other exception gives the default group notification summary.
 */
package com.rentedex.rongyun.utile;

import android.text.Spannable;
import android.text.SpannableString;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.rongyun.message.GroupNotificationMessageExtra;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.GroupNotificationMessageData;
import io.rong.message.GroupNotificationMessage;

public class GNMessagepParseUtile {
    public static Spannable getContentSummary(GroupNotificationMessage m) {

        GroupNotificationMessage gnMessage = m;
        String result;
        RongContext mContext = RongContext.getInstance();
        try {

            if (gnMessage != null) {
                // A null message passes this check but then fails on m.getExtra() inside the parse
                // block, which also returns null.
                if (gnMessage.getData() == null) {
                    return null;
                }
            }
            GroupNotificationMessageData data = null;
            GroupNotificationMessageExtra extra = null;
            try {
                extra = GsonUtil.fromJson(m.getExtra(), GroupNotificationMessageExtra.class);
                data = RongUtile.jsonToBean(gnMessage.getData());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            String operatorId;
            String groupName;
            String operation = gnMessage.getOperation();
            // If either parse returned null, these calls throw and the outer catch returns the
            // default summary.
            String operatorName = data.getOperatorNickname();
            operatorId = gnMessage.getOperatorUserId();
            groupName = extra.getGroupName();
            // Starts out empty, so an operation not in the list below gives an empty summary.
            SpannableString contentSummary = new SpannableString(result = "");
            // Add, Kicked, Dismiss and Replacement fill in only the group name; Create, Quit,
            // SetAdmin and UnSetAdmin put the operator nickname before it.
            if (operation.equals("Add")) {
                result = mContext.getString(R.string.rong_msg_joinGroup, groupName);
                contentSummary = new SpannableString(result);
            } else if (operation.equals("Kicked")) {
                result = mContext.getString(R.string.rong_msg_kickedGroup, groupName);
                contentSummary = new SpannableString(result);
            } else if (operation.equals("Create")) {
                result = mContext.getString(R.string.rong_msg_createGroup, operatorName, groupName);
                contentSummary = new SpannableString(result);
            } else if (operation.equals("Dismiss")) {
                result = mContext.getString(R.string.rong_msg_dismissGroup, groupName);
                contentSummary = new SpannableString(result);
            } else if (operation.equals("Quit")) {
                result = mContext.getString(R.string.rong_msg_quitGroup, operatorName, groupName);
                contentSummary = new SpannableString(result);
            } else if (operation.equals("Rename")) {
                // Rename uses the notification's own message text rather than a string resource.
                contentSummary = new SpannableString(m.getMessage());
            } else if (operation.equals("Replacement")) {
                result = mContext.getString(R.string.rong_msg_changeGroupManager, groupName);
                contentSummary = new SpannableString(result);
            } else if (operation.equals("SetAdmin")) {
                result = mContext.getString(R.string.rong_set_admin, operatorName, groupName);
                contentSummary = new SpannableString(result);
            } else if (operation.equals("UnSetAdmin")) {
                result = mContext.getString(R.string.rong_unset_admin, operatorName, groupName);
                contentSummary = new SpannableString(result);
            }
            return contentSummary;
        } catch (Exception e) {
            e.printStackTrace();
            // 解析失败时返回默认摘要
            return new SpannableString(mContext.getString(R.string.rc_item_group_notification_summary));
        }
    }
}
