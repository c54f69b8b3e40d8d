// Stand-in for the IM UI kit's message text view (io.rong.imkit.widget.AutoLinkTextView): a text
// view whose web links can be tapped.
package io.rong.imkit.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {
    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
