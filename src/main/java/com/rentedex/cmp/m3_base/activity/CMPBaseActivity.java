package com.rentedex.cmp.m3_base.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.rentedex.cmp.common.utils.screen.DisplayCutoutUtil;
import com.rentedex.cmp.lib_swipeclose.OriginalContextInterface;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDecoupledUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;

/**
 * The base of the app's native screens. Like the web screens, they close on a swipe from the left
 * edge unless that is turned off, and show the message of an ended session.
 */
public abstract class CMPBaseActivity extends AppCompatActivity implements OriginalContextInterface {
    protected final String TAG = getClass().getSimpleName();
    private boolean swipeAble = true;
    private float swipeStartX = -1;
    private Dialog sessionAlert;

    /**
     * The title a screenshot of this screen is shared with; null for none.
     */
    protected abstract String getScreenShotPageTitle();

    /**
     * Whether a swipe from the left edge over a third of the width closes the screen.
     */
    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeAble) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() <= 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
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

    /**
     * Shows the message of an ended session, one at a time: its title, message and button, which
     * leads to the sign-in.
     */
    public void showSessionInvalidAlert(CMPDialogEntity dialogEntity) {
        if (dialogEntity != null && !isFinishing() && (sessionAlert == null || !sessionAlert.isShowing())) {
            sessionAlert = CMPDialogUtil.showSessionAlertView(this, dialogEntity, (dialog, which) -> CMPDecoupledUtil.toLoginActivity(this, true, false));
        }
    }

    /** Hides the speech robot's floating button, on screens that show one (e.g. while typing). */
    public void hideRobortButton() {
    }

    /** Shows the speech robot's floating button again. */
    public void showRobortButton() {
    }

    @Override
    public Context getOriginalContext() {
        return this;
    }

    /**
     * Lays the screen out behind a transparent status bar (true) or below it (false).
     */
    public void setFullScreen(boolean fullScreen) {
        DisplayCutoutUtil.setFullScreen(this, fullScreen);
    }
}
