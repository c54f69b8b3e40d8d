/*
 * Bridges the server's member lookup, a CMPResultCallback, to the IM kit's member callback.
 */
package com.rentedex.rongyun.activity;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the group's members read from the server to the IM kit (for @-mentions); none on error.
 */
class GroupMembersCallback extends CMPResultCallback<List<UserInfo>> {
    private final ConversationHolder holder;
    private final RongIM.IGroupMemberCallback callback;

    GroupMembersCallback(ConversationHolder holder, RongIM.IGroupMemberCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<UserInfo> members) {
        callback.onGetGroupMembersResult(members);
    }

    @Override
    public void onError(CMPErrorCode error) {
        // An error still answers the kit's callback, with an empty list rather than null.
        callback.onGetGroupMembersResult(new ArrayList<>());
    }
}
