package com.rentedex.rongyun.action;

import android.content.Context;

import io.rong.imkit.IClickActions;

/**
 * An action of the chat's multi-select bar, shown with its name under its icon.
 */
public interface ICMPMoreClickActions extends IClickActions {
    @Override
    String getName(Context context);
}
