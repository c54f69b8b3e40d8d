// Stand-in for the IM UI kit's message text helper (io.rong.imkit.utils.TextViewUtils): returns the
// text at once, then hands a copy with its web links made tappable to the callback, from another
// thread.
package io.rong.imkit.utils;

import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.MentionedInfo;

public class TextViewUtils {
    public interface RegularCallBack {
        void finish(SpannableStringBuilder spannable);
    }

    public static SpannableStringBuilder getSpannable(String content, final RegularCallBack callBack) {
        final String text = content == null ? "" : content;
        SpannableStringBuilder result = new SpannableStringBuilder(AndroidEmoji.ensure(text));
        if (callBack != null) {
            new Thread(() -> {
                SpannableStringBuilder linked = new SpannableStringBuilder(AndroidEmoji.ensure(text));
                Linkify.addLinks(linked, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                callBack.finish(linked);
            }).start();
        }
        return result;
    }

    /** As above; the mention info travels with the message and does not change the text. */
    public static SpannableStringBuilder getSpannable(String content, MentionedInfo mentionedInfo, RegularCallBack callBack) {
        return getSpannable(content, callBack);
    }
}
