package com.rentedex.cmp.ui.main;

import android.app.Dialog;

import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

/**
 * The "language not supported by the server" dialog's button: the app switches to a language the
 * server offers and the main screen starts again in it.
 */
public class LanguageChangeListener implements CMPDialogUtil.DilagOnClickButton {
    private final MainActivity mainActivity;

    public LanguageChangeListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void buttonOnClick(Dialog dialog, int index) {
        LanguageUtil.setCurLanguageTag(LanguageUtil.isLanguageTagInSupportList("zh_CN") ? "zh_CN" : "en");
        CMPIntentUtil.reCreateMainActivity(mainActivity);
    }
}
