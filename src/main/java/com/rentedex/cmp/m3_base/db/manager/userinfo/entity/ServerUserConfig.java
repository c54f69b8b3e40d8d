/*
 * Four policy flags held as primitives, so a flag that was never filled reads as false. The first
 * two getters use a get prefix and the last two use an is prefix.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** "config" of the sign-in answer. */
public class ServerUserConfig {
    private boolean passwordStrong;
    private boolean passwordOvertime;
    private boolean passwordChangeForce;
    private boolean devBindingForce;

    public boolean getPasswordStrong() {
        return passwordStrong;
    }

    public boolean getPasswordOvertime() {
        return passwordOvertime;
    }

    public boolean isPasswordChangeForce() {
        return passwordChangeForce;
    }

    public boolean isDevBindingForce() {
        return devBindingForce;
    }
}
