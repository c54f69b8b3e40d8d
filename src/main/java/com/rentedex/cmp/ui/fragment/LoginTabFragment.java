/*
 * Base for login tab fragments. Subclasses supply the account, password and verification view and
 * report validity through InputRightListener. getTString reads text through LoginActivity when
 * hosted there, through the activity's resources otherwise, and returns an empty string when
 * detached. getVerify and getTVerify return null unless overridden.
 */
package com.rentedex.cmp.ui.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.rentedex.cmp.ui.LoginActivity;

import java.util.HashMap;

public abstract class LoginTabFragment extends Fragment {

    protected InputRightListener inputRightListener;

    /**
     * Maps a key to a verification status, filled in by subclasses.
     */
    protected HashMap<String, Boolean> verifyStatus = new HashMap<>();//验证码状态

    protected int textColor = Integer.MIN_VALUE;

    public abstract void dealguangbiao();

    protected String getTString(int tId) {
        if (getActivity() == null) {
            return "";
        }
        if (getActivity() instanceof LoginActivity) {
            return ((LoginActivity) getActivity()).getTString(tId);
        } else {
            return getActivity().getString(tId);
        }
    }

    public String getVerify() {
        return null;
    }

    public String getTVerify() {
        return null;
    }

    public abstract boolean isInputRight();

    public abstract String getAccount();

    public abstract String getPassword();

    public abstract void setAccountPassword(String account, String password);

    public abstract void setOnInputRightListener(InputRightListener listener);

    public abstract void setVerifyVisible(boolean visible);

    public abstract boolean getVerifyVisible();

    public abstract ImageView getVerifyView();

    public abstract void notifyTabChanged();

    public abstract void setTextStyle(int style);


    public abstract void setEnabled(boolean enabled, boolean chineseLogin);

    public abstract void refreshLanguage();

    public interface InputRightListener {
        void isInputRight(boolean isRight);
    }
}
