/*
 * Lists the outcomes reported by the update check and the APK download, each with a tip message
 * for the user. Only SUCCESS sets its success flag to true.
 */
package com.rentedex.uc.entity;

public enum AppUpdateResult {
    SUCCESS(true, "检测更新成功!"),
    FAIL("检测更新失败!"),
    CANCEL("取消更新!"),
    LAST("当前是最新版本!"),
    FAIL_DOWNLOAD_APK("下载apk文件失败!"),
    SUCCESS_DOWNLOAD_APK("下载apk文件完成!");
    private boolean success;
    private String tip;
    /**
     * Delegates with success set to false.
     */
    AppUpdateResult(String tip){
        this(false, tip);
    }
    AppUpdateResult(boolean success, String tip){
        this.success = success;
        this.tip = tip;
    }

    public String getTip(){
        return tip;
    }
}
