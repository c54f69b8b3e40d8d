package com.rentedex.cmp.m3_base.entity;

/**
 * A yes/no answer: onSuccess when the user agrees or the job succeeds, onFailed otherwise.
 */
public abstract class SimpleCallBack {
    public abstract void onSuccess();

    public abstract void onFailed();
}
