package com.rentedex.cmp.ui.login;

import com.rentedex.cmp.ui.LoginActivity;

/**
 * The sign-in content of the older layout. This build has one sign-in content, NewLoginImpl
 * (FeatureSupportControl.isLoginNew), which serves for both.
 */
public class OldLoginImpl {

    public static LoginInterface getInstance(LoginActivity activity, boolean destroy) {
        return NewLoginImpl.getInstance(activity, destroy);
    }
}
