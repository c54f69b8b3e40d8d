/*
 * Builds the verification-code dialog body entirely in code as a vertical stack: a content block
 * with a message above a code input, a one-pixel rule, and a row of negative button, thin divider
 * and positive button. The child views are public fields, so VerifyCodeDialog.Builder can set
 * texts, colours, visibility and backgrounds after construction. Every size goes through dpToPx,
 * using the density read once in the constructor.
 */
package com.garsadex.sdk.sso.ui.dialog.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.sso.style.UiStyle;
import com.garsadex.sdk.sso.ui.widget.CodeInputView;
import com.garsadex.sdk.utils.SFLogN;

public class VerifyCodeDialogView extends LinearLayout {

    public TextView messageView;
    public CodeInputView inputView;
    public Button negativeButton;
    public Button positiveButton;
    public View divider;

    public VerifyCodeDialogView(Context context) {
        super(context);

        // Read once here and passed to every dpToPx call, so all margins and paddings scale with
        // the screen.
        float density = context.getResources().getDisplayMetrics().density;
        SFLogN.info("CustomDialogView", "SsoVerifyCodeDialogView density:" + density);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        LinearLayout llContent = new LinearLayout(context);
        addView(llContent);
        llContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        llContent.setOrientation(VERTICAL);
        // Keeps the message-and-input block at least 60 dp tall even when no message text is set.
        llContent.setMinimumHeight(dpToPx(density, 60));

        messageView = new TextView(context);
        llContent.addView(messageView);
        messageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageView.setPadding(dpToPx(density, 0), dpToPx(density, 20), dpToPx(density, 0), dpToPx(density, 12));
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.BLACK);
        messageView.setVerticalScrollBarEnabled(true);
        // The single-argument setTextSize uses sp units, so the text follows the user's font-size
        // setting.
        messageView.setTextSize(16);

        inputView = new CodeInputView(context, 4);
        llContent.addView(inputView);
        LayoutParams lpDz = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpDz.setMargins(dpToPx(density, 14), dpToPx(density, 0), dpToPx(density, 14), dpToPx(density, 24));
        inputView.setLayoutParams(lpDz);

        // Grey one-pixel line between the content and the button row; unlike the divider below,
        // the builder never hides it.
        View split_above = new View(context);
        addView(split_above);
        split_above.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        split_above.setBackgroundColor(Color.GRAY);

        LinearLayout llBottom = new LinearLayout(context);
        addView(llBottom);
        llBottom.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        llBottom.setOrientation(HORIZONTAL);

        negativeButton = new Button(context);
        llBottom.addView(negativeButton);
        // Zero width with weight 1 lets the two buttons split the row equally, and when the
        // builder hides one with GONE the other takes the full width.
        negativeButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setAllCaps(false);
        negativeButton.setTextColor(Color.parseColor("#666666"));
        negativeButton.setTextSize(16);
        negativeButton.setPadding(0, dpToPx(density, 12), 0, dpToPx(density, 12));

        // One pixel wide and as tall as the row; the builder hides it when fewer than two buttons
        // remain.
        divider = new View(context);
        llBottom.addView(divider);
        divider.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(UiStyle.Colors.DIVIDER_COLOR);

        positiveButton = new Button(context);
        llBottom.addView(positiveButton);
        positiveButton.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setAllCaps(false);
        positiveButton.setTextColor(UiStyle.Colors.PRIMARY_COLOR);
        positiveButton.setTextSize(16);
        positiveButton.setPadding(0, dpToPx(density, 12), 0, dpToPx(density, 12));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 12 dp gives
     * 33.0 + 0.5 = 33.5, which becomes 33, and 14 dp gives 38.5 + 0.5 = 39.
     */
    public int dpToPx(float density, int dp) {
        return (int) (dp * density + 0.5f);
    }
}
