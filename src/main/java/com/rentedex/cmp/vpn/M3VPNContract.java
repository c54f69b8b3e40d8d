/*
 * Holds the callback interfaces and the CODE_NO_VPN error code that GarsaDexVPNUtils uses to pass
 * auth, logout and SPA-config results to app code as plain ints, longs and strings.
 */
package com.rentedex.cmp.vpn;

public class M3VPNContract {

    // 无vpn时回调使用的错误码
    public static final int CODE_NO_VPN = -1111;

    /**
     * 登陆结果监听回调
     */
    public interface M3SFAuthResultListener {
        // 认证结果回调
        void onAuthResultCallback(boolean isSuccess, long errorCode, String errorStr, String serverInfo);

        // 认证相应的进度回调
        void onAuthProgress(int sfAuthType, long errorCode, String errorStr, String serverInfo);


        /**
         * In GarsaDexVPNUtils only bindVPN calls this, passing true just before login starts.
         */
        void onPreShowDialog(boolean isShow);
    }
    /**
     * 注销结果监听 同登陆
     */

    public interface M3SFLogoutListener {
        void onLogoutCallback(int logoutType, long errorCode, String errorStr, String serverInfo);
    }
    /**
     * 单包配置setSpaConfig，回调 同登陆
     */

    public interface M3SetSpaConfigCallback {
        void onSetSpaConfig(String loginUrl, long errorCode, String errorStr);
    }
}
