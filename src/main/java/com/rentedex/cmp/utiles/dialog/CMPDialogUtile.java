/*
 * Shows a confirmation dialog before a chat message is forwarded to a contact. It inflates a
 * custom layout holding the target's avatar and name, a preview of the message, a remark field and
 * an optional checkbox, then wraps it in a non-cancelable MaterialDialog with send and cancel
 * buttons. The preview is chosen by the runtime type of the message content, and a plain default
 * string is shown when no content is given. On send, the remark is screened for sensitive words
 * and set on the shared ContactForwardUtil instance before the caller's DialogClickLinster hears
 * the result. The dialog is dismissed when the hosting Activity is destroyed.
 */
package com.rentedex.cmp.utiles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.m3_base.db.manager.sensitive.SensitiveManager;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.rongyun.message.ForwarderMessage;
import com.rentedex.rongyun.utile.ContactForwardUtil;

import io.rong.imkit.message.QuoteMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * M3公用dialog
 */
public class CMPDialogUtile extends CMPDialogUtil {

    /**
     * Callback for the forward dialog; which is BUTTON_POSITIVE for send, BUTTON_NEGATIVE for
     * cancel, or 0 when the back key is pressed.
     */
    public abstract static class DialogClickLinster {
        /**
         * isChecked is true only when the checkbox was both shown and ticked at the moment send
         * was pressed; it is always false for cancel and back.
         */
        public abstract void buttonOnClick(Dialog dialog, int which, boolean isChecked);

        /**
         * Empty by default, so subclasses need not override it.
         */
        public void dismiss() {

        }
    }

    /********
     * * 消息转发界面
     */
    public static void showForwardView(final Context activity, String avatar, String title, MessageContent content, final DialogClickLinster linster, String def, int imgSum, boolean onlyOrgCanChecked) {
        // The layout is inflated with no parent because MaterialDialog attaches it as its custom
        // view below.
        View v = LayoutInflater.from(activity).inflate(R.layout.view_dialog_contact_forward, null);
        // With both cancel flags off, neither an outside touch nor the back key closes the dialog
        // by itself, so the listener decides what to do on back.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .positiveText(activity.getString(R.string.rc_input_send))
                .negativeText(activity.getString(R.string.cancel))
                .backgroundColor(activity.getResources().getColor(R.color.white_bg))
                .customView(v, true);

        ImageView imageView = v.findViewById(R.id.dialog_contact_forward_icon);
        // The default head image stands in for the avatar while it loads or if it fails.
        GlideUtils.loadWithSession(activity, avatar, R.drawable.uc_ic_head_img, imageView, true, true, ImageView.ScaleType.FIT_CENTER);

        final TextView infoName = v.findViewById(R.id.dialog_contact_forward_name);
        infoName.setText(title);

        EditText editText = v.findViewById(R.id.dialog_contact_forward_remark);

        final CheckBox checkBox = v.findViewById(R.id.dialog_contact_forward_checkbox);
        // The round checkbox drawable is tinted and sized to 20dp square here;
        // setCompoundDrawables draws nothing unless bounds are set first.
        Drawable drawable = activity.getDrawable(R.drawable.round_checkbox_bg);
        drawable.setColorFilter(Color.parseColor("#297ffb"), PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        checkBox.setCompoundDrawables(drawable, null, null, null);
        // Caps the remark at 100 characters. If 105 characters are pasted, a toast is shown and
        // characters 100 to 104 are cut. The replace fires this watcher again, but the length is
        // then exactly 100, so it does not loop.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int canNum = 100;
                if (s.toString().length() > canNum) {
                    ToastCommonUtil.showToast("不能超过" + canNum + "个汉字");
                    s.replace(canNum, s.toString().length(), "");
                }
            }
        });
        // Exactly one of the text, image and document views is made visible for each known message
        // type. A content type not matched below changes none of them, so the layout defaults
        // apply.
        if (content != null) {
            if (content instanceof QuoteMessage) {
                TextView textView = v.findViewById(R.id.dialog_contact_forward_text);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_contact_forward_image).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
                QuoteMessage quoteMessage = (QuoteMessage) content;
                textView.setText(quoteMessage.getContent());
            } else if (content instanceof TextMessage) {
                TextView textView = v.findViewById(R.id.dialog_contact_forward_text);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_contact_forward_image).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
                TextMessage textMessage = (TextMessage) content;
                // Text content is parsed as HTML, so markup in the message is rendered rather than
                // shown raw; quote and forwarded messages are shown as plain text.
                textView.setText(Html.fromHtml(textMessage.getContent()));
            } else if (content instanceof ImageMessage || content instanceof GIFMessage) {
                v.findViewById(R.id.dialog_contact_forward_text).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
                ImageView imageViewContent = v.findViewById(R.id.dialog_contact_forward_image);
                imageViewContent.setVisibility(View.VISIBLE);
                String mediaUrl = "";
                if (content instanceof ImageMessage) {
                    ImageMessage imgMsg = ((ImageMessage) content);
                    if (imgMsg.getThumUri() != null) {
                        mediaUrl = imgMsg.getThumUri().toString();
                        if (mediaUrl.startsWith("file://")) {
                            mediaUrl = mediaUrl.substring("file://".length());
                        }
                    } else {
                        mediaUrl = ((MediaMessageContent) content).getMediaUrl().toString();
                    }
                } else if (content instanceof GIFMessage) {
                    GIFMessage gifMsg = ((GIFMessage) content);
                    if (gifMsg.getLocalUri() != null) {
                        mediaUrl = gifMsg.getLocalUri().toString();
                        if (mediaUrl.startsWith("file://")) {
                            mediaUrl = mediaUrl.substring("file://".length());
                        }
                    } else {
                        mediaUrl = ((MediaMessageContent) content).getMediaUrl().toString();
                    }
                } else {
                    mediaUrl = ((MediaMessageContent) content).getMediaUrl().toString();
                }
                // No placeholder is given for the preview image, unlike the avatar.
                GlideUtils.loadWithSession(activity, mediaUrl, null, imageViewContent, false, true, ImageView.ScaleType.FIT_CENTER);
                // When several items are forwarded at once, a centred count label is added over
                // the preview using the share_all format; a count of 0 or 1 leaves it hidden.
                if (imgSum > 1) {
                    TextView count = v.findViewById(R.id.dialog_contact_forward_count);
                    count.setVisibility(View.VISIBLE);
                    count.setGravity(Gravity.CENTER);
                    count.setText(activity.getString(R.string.share_all, imgSum));
                }
            } else if (content instanceof FileMessage) {
                TextView textView = v.findViewById(R.id.dialog_contact_forward_text);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_contact_forward_image).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
                FileMessage fileMessage = (FileMessage) content;
                String filename = fileMessage.getName();
                // File content is previewed as the localized file label in brackets followed by
                // the file name, for example "[File] report.pdf".
                textView.setText("[" + activity.getString(R.string.file) + "] " + filename);
                if (imgSum > 1) {
                    TextView count = v.findViewById(R.id.dialog_contact_forward_count);
                    count.setVisibility(View.VISIBLE);
                    count.setText(activity.getString(R.string.share_all, imgSum));
                }
            } else if (content instanceof VoiceMessage) {
                TextView textView = v.findViewById(R.id.dialog_contact_forward_text);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_contact_forward_image).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
                textView.setText(R.string.rc_message_content_voice);
            } else if (content instanceof LocationMessage) {
                TextView textView = v.findViewById(R.id.dialog_contact_forward_text);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_contact_forward_image).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
                LocationMessage locationMessage = (LocationMessage) content;
                String temp = activity.getResources().getString(R.string.rc_message_content_location);
                // The location label and the point-of-interest text are joined with no separator.
                textView.setText(String.format("%s%s", temp, locationMessage.getPoi()));
            } else if (content instanceof ForwarderMessage) {
                TextView textView = v.findViewById(R.id.dialog_contact_forward_text);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.dialog_contact_forward_image).setVisibility(View.GONE);
                v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
                ForwarderMessage forwarderMessage = (ForwarderMessage) content;
                textView.setText(forwarderMessage.getContent());
            }
        } else {
            // With no message content, the caller's def string becomes the preview text.
            TextView textView = v.findViewById(R.id.dialog_contact_forward_text);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setVisibility(View.VISIBLE);
            v.findViewById(R.id.dialog_contact_forward_image).setVisibility(View.GONE);
            v.findViewById(R.id.dialog_contact_forward_doc).setVisibility(View.GONE);
            textView.setText(def);
        }
        // The checkbox is revealed only for this flag; when it stays hidden, its state is ignored
        // on send.
        if (onlyOrgCanChecked) {
            checkBox.setVisibility(View.VISIBLE);
        }

        // With a null listener, neither button gets a callback.
        if (linster != null) {
            builder = builder.onPositive((dialog, which) -> {
                        // Focus is moved to the remark field so its window token can be used to
                        // close the soft keyboard before the result is reported.
                        editText.requestFocus();
                        //将键盘收起来
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        String remark = editText.getText().toString();
                        // A remark containing a blocked word stops the send here: a toast is shown
                        // and the listener is not called.
                        if (SensitiveManager.isHasSensitiveWord(remark)) {
                            ToastCommonUtil.showToast(activity.getString(R.string.rc_intercept_word));
                            return;
                        }
                        // Words that pass the check are still run through the replacer, and the
                        // filtered remark is what gets stored on the shared ContactForwardUtil
                        // instance, not the raw text.
                        String m = SensitiveManager.replaceSensitiveWord(remark);
                        ContactForwardUtil.getInstance().setRemark(m);
                        boolean mIsChecked = false;
                        // The flag can turn true only when the checkbox is visible and ticked.
                        if (onlyOrgCanChecked && checkBox.isChecked()) {
                            mIsChecked = !mIsChecked;
                        }
                        linster.buttonOnClick(dialog, DialogInterface.BUTTON_POSITIVE, mIsChecked);
                    }
            ).onNegative((dialog, which) -> linster.buttonOnClick(dialog, DialogInterface.BUTTON_NEGATIVE, false));
        }
        MaterialDialog dialog = builder.build();
        // Reacts to the first back key press (key down with no repeat) by calling the listener
        // with which = 0. Returning false leaves default handling in place, but because the dialog
        // is not cancelable it stays open unless the listener dismisses it.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        if (linster != null) {
                            linster.buttonOnClick((MaterialDialog) dialogInterface, 0, false);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
        // The context must really be an Activity, or this cast throws. The hook dismisses a
        // still-showing dialog when that Activity is destroyed, so no window outlives it.
        AndroidUtil.doOnDestroy((Activity) activity, () -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // The destroy hook is registered before the dialog is shown, so it covers the whole time
        // the dialog is on screen.
        dialog.show();
    }


}
