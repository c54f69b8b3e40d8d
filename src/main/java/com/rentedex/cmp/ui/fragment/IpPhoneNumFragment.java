package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/**
 * Signing in with the account (a login name, or a phone number where the server takes one) and
 * the password.
 */
public class IpPhoneNumFragment extends AccountTabFragment {
    private String accountHint;

    public void setAccountHint(String hint) {
        accountHint = hint;
        refreshLanguage();
    }

    @Override
    protected boolean hasPassword() {
        return true;
    }

    @Override
    protected String accountHint() {
        return accountHint != null ? accountHint : getTString(R.string.login_hint_account);
    }
}
