package com.rentedex.rongyun.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.manager.operat.RongConversationOperat;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.rongyun.utile.ContactForwardUtil;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the chat to forward or share to, among the user's recent conversations. After the
 * confirm dialog (with its remark) the forward of the kind given in FORWARD_TYPE runs
 * (ContactForwardUtil.forwardMessage) and the page closes with RESULT_OK; leaving without a pick
 * cancels the forward. While it is open the forward mode is on (ContactForwardUtil.isForward): a
 * page's chat choice (the chat plugin) is the pick, and the copies name the chosen chat as their
 * recipient. Extras: FORWARD_TYPE (0, 2 one by one, 1 combined, 4 OA card, 5 person card),
 * "cardParams" (the card's JSON), "fromTargetId" and "fromConversationType" (the chat a combined
 * forward comes from).
 */
public class ContactForwardActivity extends AppCompatActivity {
    public static final String FORWARD_TYPE = "forwardType";

    private int forwardType;
    /** The users and groups whose names were asked of the server. */
    private final Set<String> asked = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_forward);
        forwardType = getIntent().getIntExtra(FORWARD_TYPE, 0);
        ContactForwardUtil.getInstance().setForward(true);
        final ListView list = findViewById(R.id.contact_forward_list);
        list.setEmptyView(findViewById(R.id.contact_forward_empty));
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                list.setAdapter(new ConversationAdapter(conversations));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                list.setAdapter(new ConversationAdapter(new ArrayList<>()));
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> confirm((Conversation) parent.getItemAtPosition(position)));
    }

    @Override
    public void onBackPressed() {
        ContactForwardUtil.getInstance().forwardCancel();
        ContactForwardUtil.getInstance().setForward(false);
        super.onBackPressed();
    }

    /**
     * The chat's name as the chat list takes it: the known user or group, else the id while the
     * office server is asked, and the list shows the name once it arrives.
     */
    private String nameOf(Conversation conversation) {
        final String id = conversation.getTargetId();
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            GroupInfo group = RongUtile.getGroupInfo(id);
            if (group == null && asked.add(id)) {
                RongConversationOperat.setDepartmentType(id, this::showNames);
            }
            return group != null ? group.getName() : id;
        }
        UserInfo user = RongUtile.getUserInfo(id);
        if (user == null && asked.add(id)) {
            RongUserInfoUtil.getUserInfoByServer(id, new CMPResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    showNames();
                }

                @Override
                public void onError(CMPErrorCode error) {
                }
            });
        }
        return user != null && user.getName() != null ? user.getName() : id;
    }

    private void showNames() {
        ListView list = findViewById(R.id.contact_forward_list);
        if (list.getAdapter() instanceof ConversationAdapter) {
            ((ConversationAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }

    /** The confirm dialog previews what goes (the first message, or a card) and takes the remark. */
    private void confirm(final Conversation conversation) {
        final String title = nameOf(conversation);
        List<Message> messages = ContactForwardUtil.getInstance().getMessageList();
        boolean withMessages = (forwardType == 0 || forwardType == 1 || forwardType == 2) && messages != null && !messages.isEmpty();
        MessageContent preview = withMessages && forwardType != 1 ? messages.get(0).getContent() : null;
        String avatar = conversation.getConversationType() == Conversation.ConversationType.GROUP
                ? M3UrlUtile.getGroupImage(conversation.getTargetId()) : M3UrlUtile.getUserAvatarUrl(conversation.getTargetId());
        String def = forwardType == 1 ? getString(R.string.rc_message_content_record) : getString(R.string.rc_message_content_card);
        CMPDialogUtile.showForwardView(this, avatar, title, preview, new CMPDialogUtile.DialogClickLinster() {
            @Override
            public void buttonOnClick(Dialog dialog, int which, boolean isChecked) {
                dialog.dismiss();
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                ContactForwardUtil.getInstance().initConversation(conversation.getTargetId(), conversation.getConversationType(), title);
                ContactForwardUtil.getInstance().forwardMessage(ContactForwardActivity.this, forwardType,
                        getIntent().getStringExtra("fromTargetId"),
                        (Conversation.ConversationType) getIntent().getSerializableExtra("fromConversationType"),
                        getIntent().getStringExtra("cardParams"));
                setResult(RESULT_OK);
                finish();
            }
        }, def, withMessages ? messages.size() : 1, false);
    }

    private class ConversationAdapter extends ArrayAdapter<Conversation> {
        ConversationAdapter(List<Conversation> conversations) {
            super(ContactForwardActivity.this, android.R.layout.simple_list_item_1, conversations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(nameOf(getItem(position)));
            return view;
        }
    }
}
