/*
 * onCreate asks the IM client for the conversation's image messages and fills a grid once the
 * answer comes; an error or a null result gives an empty grid, which shows the empty view. Each
 * cell loads its picture through Glide and opens the picture viewer for its message.
 */
package com.rentedex.rongyun.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.R;

import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a conversation (extras "mConversationType", "mTargetId"), newest first; a tap
 * opens the picture viewer.
 */
public class MultiPictureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_picture);
        final GridView grid = findViewById(R.id.multi_picture_grid);
        grid.setEmptyView(findViewById(R.id.multi_picture_empty));
        Conversation.ConversationType type = (Conversation.ConversationType) getIntent().getSerializableExtra("mConversationType");
        String targetId = getIntent().getStringExtra("mTargetId");
        // RC:ImgMsg restricts the query to image messages, and Integer.MAX_VALUE as the count puts
        // no practical cap on how many come back.
        RongIMClient.getInstance().getHistoryMessages(type, targetId, "RC:ImgMsg", 0, Integer.MAX_VALUE,
                RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        grid.setAdapter(new PictureAdapter(messages == null ? new ArrayList<>() : messages));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        grid.setAdapter(new PictureAdapter(new ArrayList<>()));
                    }
                });
    }

    private class PictureAdapter extends ArrayAdapter<Message> {
        PictureAdapter(List<Message> messages) {
            super(MultiPictureActivity.this, 0, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is already an ImageView.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            // Cells are square, a quarter of the screen width: a screen 1080 px wide gives cells
            // of 270 by 270.
            int size = getResources().getDisplayMetrics().widthPixels / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final Message message = getItem(position);
            // The cast holds because the query asked only for RC:ImgMsg messages.
            ImageMessage image = (ImageMessage) message.getContent();
            // The thumbnail is preferred; without one the full image's remote address is loaded.
            Uri uri = image.getThumUri() != null ? image.getThumUri() : image.getRemoteUri();
            Glide.with(MultiPictureActivity.this).load(uri).into(view);
            // The viewer is reached by its action name, limited to this app's package, with the
            // message as extra.
            view.setOnClickListener(v -> startActivity(new android.content.Intent("io.rong.imkit.intent.action.picturepagerview2")
                    .setPackage(getPackageName()).putExtra("message", message)));
            return view;
        }
    }
}
