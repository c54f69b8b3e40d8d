package com.rentedex.cmp.ui.main;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;

/**
 * Ends the main screen's silent re-login (after a 1010 answer): the waiting dialog goes and the
 * re-login guard is released, then it ends as a fast sign-in does (MainLoginListener).
 */
public class ReLoginListener extends MainLoginListener {

    public ReLoginListener(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    protected void onSuccess() {
        mainActivity.runOnUiThread(() -> {
            finish();
            RepeatLoginUtil.doLog1("自动登录成功。");
        });
        super.onSuccess();
    }

    @Override
    protected void onError(CMPErrorCode error) {
        mainActivity.runOnUiThread(() -> {
            finish();
            RepeatLoginUtil.doLog1("自动登录失败：" + error.getMessage());
        });
        super.onError(error);
    }

    private void finish() {
        mainActivity.reLoading.set(false);
        AndroidKt.safetyDismiss(mainActivity.mDialog);
    }
}
