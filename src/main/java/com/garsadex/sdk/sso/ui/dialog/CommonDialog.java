/*
 * Builds a custom alert dialog. Builder collects the title, button texts and listeners, and
 * cancelability, and create() turns them into a CommonDialog whose content is a DialogContentView.
 * create hides the header, the message and any button without text, picks button backgrounds from
 * which buttons remain, styles the title, then sizes the window to a fraction of the screen width.
 * The other Builder fields have no setters here and keep the defaults that create tests.
 */
package com.garsadex.sdk.sso.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.ui.widget.ButtonBackgroundDrawable;
import com.garsadex.sdk.sso.ui.widget.DialogContentView;
import com.garsadex.sdk.sso.ui.widget.RoundRectDrawable;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * SSO通用弹框控件
 */
public class CommonDialog extends Dialog {
    public CommonDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private String title;
        private String positiveText;
        private String negativeText;
        /**
         * -1 means the button keeps its own text colour.
         */
        private int positiveTextColor = -1;
        private int negativeTextColor = -1;
        /**
         * Boxed so that null means never set, which leaves Dialog's default cancelable behaviour
         * untouched.
         */
        private Boolean cancelable;
        private boolean scrollable = false;
        private boolean showHeader = false;
        private boolean hasMessage = false;
        private int maxLines;
        private String message = "";
        private CommonDialog dialog;
        /**
         * -1 leaves the title's size and gravity as laid out; create only applies values above
         * zero.
         */
        private int messageTextSize = -1;
        private int messageGravity = -1;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Touching outside never cancels the dialog; setCancelable only governs the back key.
         */
        public CommonDialog create() {
            dialog = new CommonDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            DialogContentView views = new DialogContentView(context);
            // View.setBackground needs API 16, so older devices keep the content view's default
            // background. The same 35 radius is used for the button backgrounds below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                //创建白色背景
                RoundRectDrawable rectShape = new RoundRectDrawable( -1,35);
                views.setBackground(rectShape);
            }
            // Must come before any content is added, or the framework throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(views, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if(!showHeader){
                views.headerView.setVisibility(View.GONE);
            }

            if(!hasMessage){
                views.messageText.setVisibility(View.GONE);
            } else {
                views.messageText.setText(message);
            }

            // A button shows only when its text is non-empty. A click only calls the listener with
            // this dialog and the button constant, and nothing here dismisses the dialog, so the
            // listener must do that. A null listener leaves a visible button that does nothing.
            if (TextUtils.isEmpty(positiveText)) {
                views.positiveButton.setVisibility(View.GONE);
            } else {
                views.positiveButton.setVisibility(View.VISIBLE);
                views.positiveButton.setText(positiveText);
                if(positiveTextColor != -1){
                    views.positiveButton.setTextColor(positiveTextColor);
                }
                if(positiveListener != null) {
                    views.positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            if (TextUtils.isEmpty(negativeText)) {
                views.negativeButton.setVisibility(View.GONE);

            } else {
                views.negativeButton.setVisibility(View.VISIBLE);
                views.negativeButton.setText(negativeText);
                if(negativeTextColor != -1){
                    views.negativeButton.setTextColor(negativeTextColor);
                }
                if(negativeListener != null) {
                    views.negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // Read back from the views so that the background choice follows the text checks
            // above.
            boolean showPositive = (views.positiveButton.getVisibility() == View.VISIBLE);
            boolean showNegtive = (views.negativeButton.getVisibility() == View.VISIBLE);


            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // With both buttons, each gets 35 in a different one of the drawable's last two
                // arguments and the divider stays. With only one button, the divider is hidden and
                // that button gets 35 in both. With neither, no button background is set.
                if(showPositive && showNegtive) {
                    views.positiveButton.setBackground(new ButtonBackgroundDrawable(16711422, 0, 0, 35, 0));
                    views.negativeButton.setBackground(new ButtonBackgroundDrawable(16711422, 0, 0, 0, 35));
                }else{
                    views.buttonDivider.setVisibility(View.GONE);
                    int posEndRadius = 35;
                    if(showPositive){

                        views.positiveButton.setBackground(new ButtonBackgroundDrawable(16711422, 0, 0, posEndRadius, posEndRadius));
                    }else if(showNegtive){
                        views.negativeButton.setBackground(new ButtonBackgroundDrawable(16711422, 0, 0, posEndRadius, posEndRadius));
                    }
                }
            }

            // An empty title leaves the text view's layout text. The title text view takes
            // messageTextSize and messageGravity.
            if(!TextUtils.isEmpty(title)){
                views.titleText.setText(title);
                if(messageTextSize > 0) {
                    views.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                }
                if(messageGravity > 0) {
                    views.titleText.setGravity(messageGravity);
                }

                // ScrollingMovementMethod makes the TextView scroll its own text, and disabling
                // scrollbar fading keeps the bar visible.
                if(scrollable) {//超过最大行数后滚动
                    views.titleText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    views.titleText.setMaxLines(maxLines);
                    views.titleText.setScrollbarFadingEnabled(false);
                }

            }

            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }

            // Sets the window attributes before the content is set again below.
            applyWindowLayout(dialog);

            dialog.setContentView(views);
            return dialog;
        }

        /**
         * The transparent window background lets the rounded corners of the content drawable show.
         * Width is 80% of the screen, or 50% on a tablet: for example, 1080 px gives 864 px on a
         * phone and 2000 px gives 1000 px on a tablet, and the cast drops any fraction.
         */
        private void applyWindowLayout(Dialog dialog) {
            Window window = dialog.getWindow();
            if(null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // 设置弹框的宽度
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // The application context is used for the system service lookup.
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                }
                boolean isTablet = UIHelper.isTablet(context);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (displayMetrics.widthPixels * (isTablet ? 0.5f : 0.8f));
                lp.gravity = Gravity.CENTER;

                window.setAttributes(lp);
            }
        }
    }
}
