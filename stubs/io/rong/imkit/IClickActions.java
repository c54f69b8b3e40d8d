// Part of the IM UI kit stand-in: an action of the multi-select bar of a conversation, run on the
// checked messages of the fragment it is handed.
package io.rong.imkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public interface IClickActions {
    Drawable obtainDrawable(Context context);

    void onClick(Fragment fragment);

    /** The label shown under the icon; none by default. */
    default String getName(Context context) {
        return null;
    }
}
