/*
 * Callback that receives an AppUpdateResult plus a payload, which is null on some failure paths.
 */
package com.rentedex.uc.entity;

public interface UpdateCallBack<T> {
    void finished(AppUpdateResult result, T t);
}
