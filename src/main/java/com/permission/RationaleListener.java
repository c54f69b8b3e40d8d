package com.permission;

/**
 * Asked to explain a request that the user has turned down before.
 */
public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
