/*
 * Holds the views of one message-list row, looked up once when the row is created, so each later
 * bind reuses the same references instead of searching the view tree again.
 */
package com.rentedex.cmp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.view.BubbleDragView;

/**
 * The views of a message-list row (item_conversation).
 */
public class MsgHolder extends RecyclerView.ViewHolder {
    public TextView msg_tv_name;
    public TextView msg_tv_content;
    public TextView msg_tv_time;
    public TextView msg_tv_unreadcount;
    public TextView mst_tv_mention;
    public BubbleDragView unread_bubble;
    public ImageView msg_img_head;
    public ImageView msg_iv_head;
    public ImageView msg_iv_dont_remind;

    /**
     * unread_bubble comes from msg_bubble_view and each other field from the id of its own name;
     * if v lacks one of these ids, that field is null.
     */
    public MsgHolder(View v) {
        super(v);
        msg_tv_name = v.findViewById(R.id.msg_tv_name);
        msg_tv_content = v.findViewById(R.id.msg_tv_content);
        msg_tv_time = v.findViewById(R.id.msg_tv_time);
        msg_tv_unreadcount = v.findViewById(R.id.msg_tv_unreadcount);
        mst_tv_mention = v.findViewById(R.id.mst_tv_mention);
        unread_bubble = v.findViewById(R.id.msg_bubble_view);
        msg_img_head = v.findViewById(R.id.msg_img_head);
        msg_iv_head = v.findViewById(R.id.msg_iv_head);
        msg_iv_dont_remind = v.findViewById(R.id.msg_iv_dont_remind);
    }
}
