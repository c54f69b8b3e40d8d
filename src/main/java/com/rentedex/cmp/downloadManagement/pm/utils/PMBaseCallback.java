package com.rentedex.cmp.downloadManagement.pm.utils;

/**
 * The answer of a meeting request; null (or false) when it failed.
 */
public interface PMBaseCallback<T> {
    void onCallback(T t);
}
