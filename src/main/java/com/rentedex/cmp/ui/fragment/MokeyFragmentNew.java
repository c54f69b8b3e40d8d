package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/**
 * Signing in with the account's hardware key (mokey): the account only; the key gives the token.
 */
public class MokeyFragmentNew extends AccountTabFragment {

    @Override
    protected boolean hasPassword() {
        return false;
    }

    @Override
    protected String accountHint() {
        return getTString(R.string.login_hint_account);
    }
}
