package com.rentedex.cmp.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;

/**
 * The picture-code dialog before an SMS code is sent: the picture (iv_login_verify, tap for a new
 * one), the field for what it shows (mEtPasswd), a status line (iv_login_back) and the send and
 * cancel buttons.
 */
public class Smsdialog extends Dialog {
    public final TextView mBtnConnect;
    public final TextView mBtnCancel;
    public final EditText mEtPasswd;

    public Smsdialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_sms_captcha);
        setCanceledOnTouchOutside(false);
        mBtnConnect = findViewById(R.id.btn_sms_send);
        mBtnCancel = findViewById(R.id.btn_sms_cancel);
        mEtPasswd = findViewById(R.id.et_sms_captcha);
    }
}
