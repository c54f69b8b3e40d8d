/*
 * Backs one sign-in tab whose fields are shown or hidden according to the subclass's hasOrgCode,
 * hasPassword and hasVerifyImage. Values set before onCreateView (account, password, org code,
 * verify visibility and text colour) are kept in fields and copied into the views once they are
 * inflated. The getters read the views when they exist and fall back to those fields before that.
 * Every edit to the account or password re-runs isInputRight and reports the result to the
 * InputRightListener, and the methods that touch views return early while the views are not yet
 * created.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.view.ClearAbleEditText;

/**
 * A sign-in tab of text fields (fragment_login_tab_account): the organisation code, the account
 * and the password as the tab has them, and the verify-code row when asked for. What is set
 * before the view exists is filled in when it does.
 */
public abstract class AccountTabFragment extends LoginTabFragment {
    /**
     * Null until onCreateView runs; setVerifyVisible and setEnabled test it, while the other
     * methods test etAccount, to tell whether the views exist yet.
     */
    protected View root;
    protected ClearAbleEditText etOrgCode;
    protected ClearAbleEditText etAccount;
    protected ClearAbleEditText etPassword;
    protected ClearAbleEditText etVerify;
    protected ImageView ivVerify;
    protected TextView tvGetCode;
    /**
     * These start as empty strings, and setAccountPassword keeps them non-null, so the getters and
     * setText never receive null.
     */
    protected String account = "";
    protected String password = "";
    protected String orgCode = "";
    /**
     * Stored so that a call made before the view exists can be applied in onCreateView, and so
     * that getVerify returns "" while the row is hidden.
     */
    private boolean verifyVisible;

    protected abstract boolean hasPassword();

    protected boolean hasOrgCode() {
        return false;
    }

    /** The verify row's code comes as a picture (else by SMS, with the "get code" button). */
    protected boolean hasVerifyImage() {
        return true;
    }

    /** The account field's hint. */
    protected abstract String accountHint();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_login_tab_account, container, false);
        etOrgCode = root.findViewById(R.id.et_login_org_code);
        etAccount = root.findViewById(R.id.et_login_account);
        etPassword = root.findViewById(R.id.et_login_password);
        etVerify = root.findViewById(R.id.et_login_verify);
        ivVerify = root.findViewById(R.id.iv_login_verify);
        tvGetCode = root.findViewById(R.id.tv_login_get_code);
        etOrgCode.setVisibility(hasOrgCode() ? View.VISIBLE : View.GONE);
        etPassword.setVisibility(hasPassword() ? View.VISIBLE : View.GONE);
        ivVerify.setVisibility(hasVerifyImage() ? View.VISIBLE : View.GONE);
        // Exactly one of the captcha picture and the get-code button is shown, decided by the same
        // hasVerifyImage call.
        tvGetCode.setVisibility(hasVerifyImage() ? View.GONE : View.VISIBLE);
        etOrgCode.setText(orgCode);
        etAccount.setText(account);
        etPassword.setText(password);
        ivVerify.setOnClickListener(v -> loadVerifyImage());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputRightListener != null) inputRightListener.isInputRight(isInputRight());
            }
        };
        // Only account and password edits trigger the check, because those are the only two fields
        // isInputRight reads.
        etAccount.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        // Applies a visibility that was requested before the view existed; when the row is visible
        // on a picture tab, this also loads the first captcha.
        setVerifyVisible(verifyVisible);
        // A textColor of Integer.MIN_VALUE means no colour has been set, and in that case the
        // layout's own text colours are kept.
        if (textColor != Integer.MIN_VALUE) setTextStyle(textColor);
        refreshLanguage();
        dealguangbiao();
        return root;
    }

    private void loadVerifyImage() {
        String url = M3UrlUtile.getRequestM3Path("/rentedex/rest/authentication/captcha");
        // With no request path, or once the fragment is detached from its context, no image is
        // loaded.
        if (url != null && getContext() != null) {
            // The current time in milliseconds is appended so that each load has a distinct URL
            // and a new captcha is requested.
            GlideUtils.loadWithSession(getContext(), url + "?t=" + System.currentTimeMillis(), null, ivVerify, false, false, ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void dealguangbiao() {
        // Focuses the first field that is still needed: the org code if it is shown and empty,
        // otherwise the account if it is empty, otherwise the password if the tab has one. On a
        // tab without a password whose account is already filled, focus is left where it is.
        if (etAccount == null) return;
        if (hasOrgCode() && TextUtils.isEmpty(etOrgCode.getText())) {
            etOrgCode.requestFocus();
        } else if (TextUtils.isEmpty(etAccount.getText())) {
            etAccount.requestFocus();
        } else if (hasPassword()) {
            etPassword.requestFocus();
        }
    }

    @Override
    public boolean isInputRight() {
        // The account is trimmed first, so "  " counts as empty and gives false. A tab without a
        // password that has account "abc" gives true.
        return !getAccount().isEmpty() && (!hasPassword() || !getPassword().isEmpty());
    }

    @Override
    public String getAccount() {
        // The account is trimmed but the password is not, so spaces inside a password are kept.
        return etAccount == null ? account : etAccount.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // A tab without a password always reports "", even if setAccountPassword stored one.
        if (!hasPassword()) return "";
        return etPassword == null ? password : etPassword.getText().toString();
    }

    @Override
    public void setAccountPassword(String account, String password) {
        this.account = account == null ? "" : account;
        this.password = password == null ? "" : password;
        if (etAccount != null) {
            etAccount.setText(this.account);
            etPassword.setText(this.password);
        }
    }

    @Override
    public void setOnInputRightListener(InputRightListener listener) {
        inputRightListener = listener;
    }

    @Override
    public void setVerifyVisible(boolean visible) {
        verifyVisible = visible;
        if (root == null) return;
        // Each time the row is shown on a picture tab, a new captcha is loaded.
        root.findViewById(R.id.ll_login_verify).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && ivVerify.getVisibility() == View.VISIBLE) loadVerifyImage();
    }

    @Override
    public boolean getVerifyVisible() {
        return verifyVisible;
    }

    @Override
    public ImageView getVerifyView() {
        return ivVerify;
    }

    @Override
    public String getVerify() {
        // Returns "" while the row is hidden, even if the field still holds typed text.
        return etVerify == null || !verifyVisible ? "" : etVerify.getText().toString().trim();
    }

    @Override
    public void notifyTabChanged() {
        if (inputRightListener != null) inputRightListener.isInputRight(isInputRight());
        dealguangbiao();
    }

    @Override
    public void setTextStyle(int color) {
        textColor = color;
        if (etAccount == null) return;
        etOrgCode.setTextColor(color);
        etAccount.setTextColor(color);
        etPassword.setTextColor(color);
        etVerify.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled, boolean chineseLogin) {
        if (root == null) return;
        // The tab is dimmed to half opacity only when it is disabled and chineseLogin is true; any
        // other call keeps full opacity.
        root.setAlpha(!enabled && chineseLogin ? 0.5f : 1f);
        etOrgCode.setEnabled(enabled);
        etAccount.setEnabled(enabled);
        etPassword.setEnabled(enabled);
        etVerify.setEnabled(enabled);
    }

    @Override
    public void refreshLanguage() {
        if (etAccount == null) return;
        etOrgCode.setHint(getTString(R.string.login_hint_org_code));
        // The account hint comes from the subclass, while the other hints come from string
        // resources.
        etAccount.setHint(accountHint());
        etPassword.setHint(getTString(R.string.login_hint_password));
        etVerify.setHint(getTString(R.string.login_hint_verify));
    }
}
