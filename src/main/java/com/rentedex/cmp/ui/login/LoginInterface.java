package com.rentedex.cmp.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.fragment.LoginTabFragment;

/**
 * The sign-in screen's content (the root of its layout): the tab of the chosen sign-in kind, the
 * links around it and the sign-in button, as LoginActivity drives them.
 */
public abstract class LoginInterface extends RelativeLayout {
    public LoginActivity ownerActivity;

    public LoginInterface(Context context) {
        super(context);
    }

    public LoginInterface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginInterface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginInterface(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void initViews(LoginActivity activity);

    public abstract void refreshLanguage();

    /** needResume: the tab is chosen again. */
    public abstract void refreshUi(boolean needResume);

    public abstract void refreshColors();

    public abstract Bundle getSaveInstanceStateBundle(Bundle outState);

    public abstract void restoreInstanceState(Bundle savedInstanceState);

    public abstract LoginTabFragment getCurTab();

    public abstract void addIsPrivacyRightListener(IsPrivacyRightCallBack back);

    /** Fills the tabs with what the last sign-in left; isRestart keeps the current tab. */
    public abstract void backFill(boolean isRestart);

    public abstract void dealLoginTabs();

    public abstract void hideVerify();

    public abstract boolean isPhoneLogin();

    public abstract void setEnable(boolean enable, boolean verifyEnable);

    /** Keeps the kind of this sign-in and its account for the next one. */
    public abstract void saveLoginType(boolean isPhone);

    public abstract void restoreFragment();

    public abstract boolean isAgreePrivacy();

    public abstract void performLogin();

    /** Whether the privacy agreement is accepted. */
    public interface IsPrivacyRightCallBack {
        boolean isPrivacyRight();
    }
}
