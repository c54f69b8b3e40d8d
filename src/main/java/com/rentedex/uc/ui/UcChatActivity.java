/*
 * On create, the activity builds the peer's bare jid and registers itself with the app's packet
 * listener manager, and onDestroy unregisters it. Sending writes a chat Message through
 * AppContext.connection2 and shows the text only once sendPacket has returned. Incoming packets
 * are filtered down to message bodies from the peer's bare address and then posted to the UI
 * thread. Nothing is stored, so the list holds only what passed while this screen existed.
 */
package com.rentedex.uc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.plugins.uc.listener.CMPPacketListener;
import com.rentedex.uc.AppContext;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The native chat (UC) with one user over the app's chat connection: the messages exchanged with
 * the user while it shows (own ones on the right), and a field with send.
 */
public class UcChatActivity extends Activity implements CMPPacketListener {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";
    /**
     * The user id joined to the server part of one's own jid, e.g. "u1" and "me@host" give
     * "u1@host"; incoming senders are compared with it ignoring case.
     */
    private String peer;
    private LinearLayout messages;
    private ScrollView scroll;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_chat);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        String userName = getIntent().getStringExtra(EXTRA_USER_NAME);
        ((TextView) findViewById(R.id.uc_chat_title)).setText(TextUtils.isEmpty(userName) ? userId : userName);
        // the user's jid is at the chat server of one's own
        peer = userId + "@" + StringUtils.parseServer(AppContext.getInstance().getMemCache("jid"));
        messages = findViewById(R.id.uc_chat_messages);
        scroll = findViewById(R.id.uc_chat_scroll);
        input = findViewById(R.id.uc_chat_input);
        findViewById(R.id.uc_chat_send).setOnClickListener(v -> send());
        // Must be paired with the removal in onDestroy, which ends this activity's share of
        // incoming packets.
        AppContext.getInstance().packetListener.addCmpPacketListener(this);
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        if (text.isEmpty()) {
            return;
        }
        Message message = new Message(peer, Message.Type.chat);
        message.setBody(text);
        try {
            AppContext.getInstance().connection2().sendPacket(message);
        } catch (XMPPException e) {
            ToastCommonUtil.showToast(getString(R.string.uc_chat_offline));
            return;
        }
        // Cleared and shown only after sendPacket returned, so a failed send leaves no line of
        // one's own.
        input.setText("");
        show(text, true);
    }

    @Override
    public void processPacket(Packet packet) {
        // getFrom carries a resource, e.g. "u1@host/mobile"; parseBareAddress strips it, so
        // messages from any of the peer's devices match.
        if (packet instanceof Message && ((Message) packet).getBody() != null
                && peer.equalsIgnoreCase(StringUtils.parseBareAddress(packet.getFrom()))) {
            String body = ((Message) packet).getBody();
            // Packets arrive off the UI thread, and show touches views, so it is posted to the UI
            // thread.
            runOnUiThread(() -> show(body, false));
        }
    }

    private void show(String text, boolean own) {
        TextView line = new TextView(this);
        line.setText(text);
        line.setGravity(own ? Gravity.END : Gravity.START);
        messages.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Posted so the scroll runs after the new line has been laid out; scrolling at once would
        // stop short of it.
        scroll.post(() -> scroll.fullScroll(ScrollView.FOCUS_DOWN));
    }

    @Override
    protected void onDestroy() {
        AppContext.getInstance().packetListener.removeCmpPacketListener(this);
        super.onDestroy();
    }
}
