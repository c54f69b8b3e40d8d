package com.rentedex.cmp.m3_base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.rentedex.cmp.common.utils.screen.DisplayCutoutUtil;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.lib_swipeclose.LimitedSlidingPaneLayout;
import com.rentedex.cmp.lib_swipeclose.OriginalContextInterface;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDecoupledUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * Base of the screens that host a Cordova web view. They show in the language chosen in the app,
 * can be laid out behind a transparent status bar (setFullScreen), close on a swipe from the left
 * edge unless that is turned off, hear of the soft keyboard showing and hiding, and, where
 * allowed, follow the font scale that the pages set ("fontScale").
 */
public abstract class CMPBaseWebActivity extends CordovaActivity implements OriginalContextInterface {
    private boolean swipeAble = true;
    private float swipeStartX = -1;
    private boolean keyBoardShown;
    private Dialog sessionAlert;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(getCmpLanguageContext(newBase));
    }

    /**
     * The context the screen works in: with the language chosen in the app.
     */
    protected Context getCmpLanguageContext(Context context) {
        return LanguageUtil.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientationByScreen();
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int rootHeight = content.getRootView().getHeight();
            int keyBoardHeight = rootHeight - visible.bottom;
            boolean shown = keyBoardHeight > rootHeight / 4;
            if (shown != keyBoardShown) {
                keyBoardShown = shown;
                onKeyBoardChange(shown, shown ? keyBoardHeight : 0);
            }
        });
    }

    /**
     * Sets the screen's orientation rule; the manifest's unless a screen has its own.
     */
    protected void setOrientationByScreen() {
    }

    public CordovaWebView getAppView() {
        return appView;
    }

    /**
     * The title of what the screen shows, for a screenshot.
     */
    protected abstract String getScreenShotPageTitle();

    /**
     * Shows the message of an ended session, one at a time: its title, message and first button
     * (OK without one), which leads to the sign-in.
     */
    public void showSessionInvalidAlert(CMPDialogEntity dialogEntity) {
        if (dialogEntity == null || isFinishing() || sessionAlert != null && sessionAlert.isShowing()) {
            return;
        }
        sessionAlert = CMPDialogUtil.showSessionAlertView(this, dialogEntity, (dialog, which) -> CMPDecoupledUtil.toLoginActivity(this, true, false));
    }

    /**
     * The soft keyboard was shown (with its height) or hidden.
     */
    protected void onKeyBoardChange(boolean show, int height) {
    }

    /**
     * Whether this screen's text follows the font scale the pages set.
     */
    protected boolean isFontSetEnable() {
        return false;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (isFontSetEnable()) {
            float fontScale = new SharedPreferencesUtils(this).getFloatValue("fontScale", 1f);
            Configuration config = res.getConfiguration();
            if (config.fontScale != fontScale) {
                config.fontScale = fontScale;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Lays the screen out behind a transparent status bar (true) or below it (false).
     */
    public void setFullScreen(boolean fullScreen) {
        DisplayCutoutUtil.setFullScreen(this, fullScreen);
    }

    /**
     * Whether a swipe from the left edge over a third of the width closes the screen.
     */
    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeAble && LimitedSlidingPaneLayout.isLocalTouchAble()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float edge = 20 * getResources().getDisplayMetrics().density;
                swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                boolean swiped = ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
                swipeStartX = -1;
                if (swiped) {
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Context getOriginalContext() {
        return this;
    }

    /** The text in the screen's language. */
    public String getTString(int resId) {
        return getString(resId);
    }

    /** Shows the start picture while the page loads; the screens that have one do it here. */
    public void loadStartPic() {
    }

    /** Hides the speech robot's floating button, on screens that show one. */
    public void hideRobortButton() {
    }

    /** Shows the speech robot's floating button again. */
    public void showRobortButton() {
    }
}
