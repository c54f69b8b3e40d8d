/*
 * Shows a centred, untitled dialog holding a VerifyCodeDialogView and returns whatever was typed
 * into its code input. The nested Builder records texts, listeners and the cancelable flag. Its
 * create() then builds the view and hides each button that has no text. It picks corner
 * backgrounds and the divider by how many buttons remain, sizes the window to a share of the
 * screen width, and asks for the soft keyboard. The dialog keeps the body view only so
 * getMessage() can read the input.
 */
package com.garsadex.sdk.sso.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.sso.ui.dialog.view.VerifyCodeDialogView;
import com.garsadex.sdk.sso.ui.widget.CornerDrawable;
import com.garsadex.sdk.sso.ui.widget.RoundRectDrawable;

public class VerifyCodeDialog extends Dialog {

    /**
     * Set by Builder.create(); while it is still null, getMessage() falls back to an empty string
     * instead of touching the input.
     */
    private VerifyCodeDialogView bodyView;

    public void setBodyView(VerifyCodeDialogView bodyView) {
        this.bodyView = bodyView;
    }

    /**
     * Reads the code input's text at the moment of the call, for example from inside a
     * positive-button listener, so it reflects what the user has typed so far.
     */
    public String getMessage() {
        if (bodyView != null) {
            return bodyView.inputView.getText().toString();
        }
        return "";
    }

    public VerifyCodeDialog(Context context) {
        super(context);
    }

    /**
     * The setters only store values and return the builder for chaining; nothing is built or shown
     * until create(), which reads every field in one pass.
     */
    public static class Builder {
        private Context context;
        private String message;//提示语
        private String positiveText;//确认
        private String negativeText;//取消
        /**
         * Boxed so that null means the caller never chose; create() then leaves the dialog's own
         * cancelable default untouched.
         */
        private Boolean cancelable;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private VerifyCodeDialog dialog;
        private VerifyCodeDialogView contentView;
        /**
         * -1 means keep the colour VerifyCodeDialogView already set, while message size and
         * gravity are applied only when above zero.
         */
        private int positiveColor = -1;
        private int negativeColor = -1;
        private int messageTextSize = -1;
        private int messageGravity = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text,DialogInterface.OnClickListener listener){
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text,DialogInterface.OnClickListener listener){
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public VerifyCodeDialog create() {
            dialog = new VerifyCodeDialog(context);
            // Touches outside the window never dismiss it, so the dialog closes only through a
            // button listener or, if still cancelable, the back key.
            dialog.setCanceledOnTouchOutside(false);

            contentView = new VerifyCodeDialogView(context);

            // View.setBackground exists only from API 16, so on older devices every background set
            // here is skipped and the default ones stay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackground(new RoundRectDrawable(Color.WHITE, 35));//设置控件的圆角背景
            }
            dialog.setBodyView(contentView);
            // Must run before any content is added, because Android throws if a window feature is
            // requested after the content exists.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // TextUtils.isEmpty treats both null and "" as empty, so a button without text is
            // removed from the layout with GONE.
            if (TextUtils.isEmpty(positiveText)) {
                contentView.positiveButton.setVisibility(View.GONE);
            } else {
                contentView.positiveButton.setVisibility(View.VISIBLE);
                contentView.positiveButton.setText(positiveText);
                if (positiveColor != -1) {
                    contentView.positiveButton.setTextColor(positiveColor);
                }
                // Without a listener the button still shows, but clicking it does nothing; the
                // handler never dismisses, so a listener that should close the dialog must call
                // dismiss on the interface it receives.
                if (positiveListener != null) {
                    contentView.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the builder's dialog field at click time, so it passes the
                            // dialog from the most recent create() call.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            if (TextUtils.isEmpty(negativeText)) {
                contentView.negativeButton.setVisibility(View.GONE);
            } else {
                contentView.negativeButton.setVisibility(View.VISIBLE);
                contentView.negativeButton.setText(negativeText);
                if (negativeColor != -1) {
                    contentView.negativeButton.setTextColor(negativeColor);
                }
                if (negativeListener != null) {
                    contentView.negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // Read back from visibility so the background choice below matches the show/hide
            // decisions just made.
            boolean hasPositiveButton = contentView.positiveButton.getVisibility() == View.VISIBLE ? true : false;
            boolean hasNegativeButton = contentView.negativeButton.getVisibility() == View.VISIBLE ? true : false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The negative button sits on the left and the positive one on the right, and
                // their CornerDrawables differ only by swapping the last two arguments.
                if (hasPositiveButton && hasNegativeButton) {
                    //同时有确认和取消按钮
                    contentView.positiveButton.setBackground(new CornerDrawable(0xFEFEFE, 0, 0, 35, 0));
                    contentView.negativeButton.setBackground(new CornerDrawable(0xFEFEFE, 0, 0, 0, 35));
                } else {
                    // A lone button fills the whole row, so the vertical divider goes and that
                    // button gets both corner arguments; with no buttons only the divider is
                    // hidden.
                    contentView.divider.setVisibility(View.GONE);
                    if (hasPositiveButton) {
                        contentView.positiveButton.setBackground(new CornerDrawable(0xFEFEFE, 0, 0, 35, 35));
                    } else if (hasNegativeButton) {
                        contentView.negativeButton.setBackground(new CornerDrawable(0xFEFEFE, 0, 0, 35, 35));
                    }
                }
            }

            // Size and gravity overrides apply only together with a non-empty message; otherwise
            // the message view keeps its empty text and default styling.
            if (!TextUtils.isEmpty(message)) {
                contentView.messageView.setText(message);
                if (messageTextSize > 0) {
                    contentView.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                }
                if (messageGravity > 0) {
                    contentView.messageView.setGravity(messageGravity);
                }
            }
            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }

            applyWindowLayout(dialog);
            dialog.setContentView(contentView);
            // Focusing the input and asking for SOFT_INPUT_STATE_VISIBLE opens the keyboard as
            // soon as the dialog shows, ready for typing the code.
            contentView.inputView.requestFocus();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            return dialog;
        }

        /**
         * Clears the window background so only the view's rounded background shows. The width is
         * half the display on a tablet and 80% on a phone: a 1080 px wide phone gives 864 px, and
         * a 1600 px tablet gives 800 px.
         */
        private void applyWindowLayout(Dialog dialog) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);//使背景透明

                //设置Dialog的宽度
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context
                        .getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                }
                WindowManager.LayoutParams lp = window.getAttributes();
                boolean isTablet = UIHelper.isTablet(context);
                lp.width = (int) (metrics.widthPixels * (isTablet ? 0.5f : 0.8f));//设置宽度。若机器为平板,则占据屏幕的50%宽度；若机器为手机，则占据屏幕的80%宽度
                lp.gravity = Gravity.CENTER;//居中显示弹窗
                window.setAttributes(lp);
            }
        }
    }
}
