package com.rentedex.cmp.common.utils;

import com.rentedex.cmp.common.base.BaseApplication;

/**
 * The app's resources where no context is at hand.
 */
public class ResourcesUtile {

    public static String getStringByResourcesId(int id) {
        return BaseApplication.getInstance().getString(id);
    }
}
