package com.permission;

import java.util.List;

/**
 * The result of a permission request: all asked permissions granted, or the ones still denied.
 */
public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
