/*
 * Adds a video entry to the chat input. A tap sends the current conversation a VideoMessage whose
 * content is the entry's own title. No activity is started, so no result comes back to
 * onActivityResult.
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.VideoMessage;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The video-call entry: invites the conversation to a call by sending it a video message. Kept
 * only where the UC settings and the server allow video (see ConversationHolder).
 */
public class AudioAndVideoPlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_video);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_voip_video);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", currentFragment.getString(R.string.rc_voip_video));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // VideoMessage has no obtain, so its byte-array constructor is given the JSON {"content":
        // title} encoded as UTF-8.
        VideoMessage content = new VideoMessage(json.toString().getBytes(StandardCharsets.UTF_8));
        // The target and conversation type come from the input bar, so the invite goes to
        // whichever chat is open. No callback is passed, so nothing here learns whether sending
        // succeeded.
        RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), content), null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
