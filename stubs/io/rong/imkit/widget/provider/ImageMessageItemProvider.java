// Stand-in for the IM UI kit's image item (io.rong.imkit.widget.provider.ImageMessageItemProvider):
// shows a sent or received image message as its thumbnail (else its uploaded picture), aligned by
// direction; the app's behaviour listener opens the picture on a tap.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

@ProviderTag(messageContent = ImageMessage.class)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        ImageView view = new ImageView(context);
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity =
                message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.RIGHT : Gravity.LEFT;
        Glide.with(v.getContext()).load(content.getThumUri() != null ? content.getThumUri() : content.getRemoteUri()).into((ImageView) v);
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString(RongContext.getInstance().getString(io.rong.imkit.R.string.rc_message_content_image));
    }

    /**
     * The body is empty in this stub, so a tap on an image does nothing here, whereas the kit's
     * own image provider opens the picture in its viewer on a tap.
     */
    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
    }
}
