package com.rentedex.cmp.ui.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.ftagment.PopKJDialog;

import java.util.Stack;

import org.apache.cordova.WebViewReady;

/**
 * The main screen on tablets: the tabs' pages on the left (list area), the pages they open on
 * the right (detail area, with its own page stack), and a full-screen mode for the detail area.
 */
public class PadMainActivity extends MainActivity {
    private final Stack<LifecycleFragment> detailStack = new Stack<>();
    private boolean fullScreenMode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main_pad;
    }

    /** A tab switch waits for a locked detail page (edits in progress) to be left. */
    @Override
    protected void interceptTabSwitch(InterceptCallBack back) {
        handlePadLock(back);
    }

    public boolean isDetailLocked() {
        return !detailStack.isEmpty() && detailStack.peek() instanceof FragmentWeb && ((FragmentWeb) detailStack.peek()).isLocked();
    }

    /** With a locked detail page the user confirms leaving it first. */
    public void handlePadLock(InterceptCallBack callBack) {
        if (!isDetailLocked()) {
            callBack.onUnIntercepted();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.pad_leave_locked)
                .setPositiveButton(R.string.common_sure, (d, w) -> {
                    clearDetail();
                    callBack.onUnIntercepted();
                })
                .setNegativeButton(R.string.common_cancel, (d, w) -> callBack.onIntercepted())
                .show();
    }

    /** Empties the detail area, unless the caller is one of its own pages. */
    public void clearCurDetail(Fragment from) {
        if (from == null || !detailStack.contains(from)) {
            clearDetail();
        }
    }

    private void clearDetail() {
        if (detailStack.isEmpty() || isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (LifecycleFragment fragment : detailStack) {
            transaction.remove(fragment);
        }
        detailStack.clear();
        transaction.commitAllowingStateLoss();
        switchFullScreen(false);
    }

    /** A native page: into the list area (inList) or on top of the detail area. */
    public void loadStackPage(LifecycleFragment fragment, boolean clearDetail, boolean inList) {
        if (clearDetail) {
            clearDetail();
        }
        if (inList) {
            tabHelper.loadStackPage(fragment, null);
            return;
        }
        fragment.setOnRootRemoveNotifier((requestCode, resultCode, intent) -> popDetail(fragment));
        pushDetail(fragment);
    }

    /** A web page from its intent: in the detail area unless it asks for the list area. */
    public void loadStackPage(Intent intent, boolean clearDetail) {
        if (!intent.getBooleanExtra("pushInDetailPad", true)) {
            tabHelper.loadStackPage(this, intent, null);
            return;
        }
        if (clearDetail) {
            clearDetail();
        }
        FragmentWeb page = new FragmentWeb();
        page.setActivity(this);
        page.addOnRootRemoveNotifier((count, param, clear) -> popDetail(page));
        pushDetail(page);
        getSupportFragmentManager().executePendingTransactions();
        WebViewReady.listenOnUiThread(page, () -> page.loadIntent(intent));
    }

    private void pushDetail(LifecycleFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!detailStack.isEmpty()) {
            transaction.hide(detailStack.peek());
        }
        transaction.add(R.id.detail_fragment, fragment);
        detailStack.push(fragment);
        transaction.commitAllowingStateLoss();
    }

    private void popDetail(LifecycleFragment fragment) {
        if (!detailStack.remove(fragment) || isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
        if (!detailStack.isEmpty()) {
            transaction.show(detailStack.peek());
        } else {
            switchFullScreen(false);
        }
        transaction.commitAllowingStateLoss();
    }

    public boolean isFragmentInListArea(Fragment fragment) {
        return tabHelper.isFragmentInListArea(fragment);
    }

    public boolean isFragmentInDetailArea(Fragment fragment) {
        return detailStack.contains(fragment);
    }

    public boolean isDetailEmpty() {
        return detailStack.isEmpty();
    }

    /** Full screen: the detail area alone, the list area and tabs hidden. */
    public void switchFullScreen(boolean fullScreen) {
        fullScreenMode = fullScreen;
        findViewById(R.id.rl_pad_list).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    public boolean getFullScreenMode() {
        return fullScreenMode;
    }

    /** A quick-create entry opens in the detail area; true when it was handled here. */
    public boolean kjClickThrow(PopKJDialog.KjEntity entity) {
        if (entity.getUrl() == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("url", entity.getUrl());
        loadStackPage(intent, true);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK && !detailStack.isEmpty()) {
            if (event.getAction() == android.view.KeyEvent.ACTION_UP && !detailStack.peek().handlePhysicalBack()) {
                popDetail(detailStack.peek());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
