package com.rentedex.cmp.m3_base.entity;

import com.rentedex.cmp.cmpex.CMPErrorCode;

/**
 * The result of an asynchronous job: its value or its error. Message loads also report an item to
 * act on (onDo) and an important message (onImportant).
 */
public abstract class CMPResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(CMPErrorCode error);

    public void onDo(Object result) {
    }

    public void onImportant(Object result) {
    }
}
