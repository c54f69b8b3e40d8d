package com.rentedex.cmp.ui.fragment;

import com.rentedex.cmp.R;

/**
 * Signing in with the organisation code (which names the server), the account and the password.
 */
public class OrgCodeFragment extends AccountTabFragment {

    public String getOrgCode() {
        return etOrgCode == null ? orgCode : etOrgCode.getText().toString().trim();
    }

    public void setOrgCode(String code) {
        orgCode = code == null ? "" : code;
        if (etOrgCode != null) etOrgCode.setText(orgCode);
    }

    @Override
    protected boolean hasOrgCode() {
        return true;
    }

    @Override
    protected boolean hasPassword() {
        return true;
    }

    @Override
    protected String accountHint() {
        return getTString(R.string.login_hint_account);
    }
}
