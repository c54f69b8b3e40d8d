// Stand-in for the IM UI kit's emoji helper (io.rong.imkit.emoticon.AndroidEmoji): emoji stay as
// the characters they are, drawn by the system font.
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

public class AndroidEmoji {
    public static CharSequence ensure(String input) {
        return input == null ? null : new SpannableStringBuilder(input);
    }
}
