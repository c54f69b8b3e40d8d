package com.rentedex.cmp.common.base;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's fragments.
 */
public class LifecycleFragment extends Fragment {

    public interface VisibleListener {
        void onVisible(boolean visible);
    }

    /**
     * Whether the user sees the fragment: resumed, not hidden and meant to be seen.
     */
    public boolean visible;
    private final List<VisibleListener> visibleListeners = new CopyOnWriteArrayList<>();

    public void addOnVisibleListener(VisibleListener listener) {
        visibleListeners.add(listener);
    }

    public void removeOnVisibleListener(VisibleListener listener) {
        visibleListeners.remove(listener);
    }

    /**
     * The fragment became visible to the user or stopped being so.
     */
    public void handleUserVisibleHint(boolean nowVisible) {
        visible = nowVisible;
        for (VisibleListener listener : visibleListeners) {
            listener.onVisible(nowVisible);
        }
    }

    private void updateVisible() {
        boolean nowVisible = isResumed() && !isHidden() && getUserVisibleHint();
        if (nowVisible != visible) {
            handleUserVisibleHint(nowVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    /**
     * Whether the fragment took the back press; false leaves it to its activity.
     */
    public boolean handlePhysicalBack() {
        return false;
    }

    /**
     * The title of what the fragment shows, for a screenshot.
     */
    public String getScreenShotPageTitle() {
        return "";
    }

    /** Told when the fragment, as the root of a stacked page, is to be removed, with its result. */
    public interface IntentCallback {
        void onRemove(int requestCode, int resultCode, Intent data);
    }

    /**
     * The view that stands in for the status bar in the fragment's layout, and its colour.
     */
    public static class FakeStatusHolder {
        private final View view;

        public FakeStatusHolder(View view, int color) {
            this.view = view;
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }

        public View getView() {
            return view;
        }

        public void setStatusColor(int color) {
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }
    }

    private String identityCode;
    private IntentCallback onRootRemoveNotifier;
    private final List<Function0<Unit>> destroyActions = new CopyOnWriteArrayList<>();

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    /** Whether a second page of the same class may not be stacked on this one. */
    public boolean isSingleTop() {
        return false;
    }

    public IntentCallback getOnRootRemoveNotifier() {
        return onRootRemoveNotifier;
    }

    public void setOnRootRemoveNotifier(IntentCallback onRootRemoveNotifier) {
        this.onRootRemoveNotifier = onRootRemoveNotifier;
    }

    /** Reloads what the fragment shows. */
    public void refresh() {
    }

    /** The intent the fragment was opened with: its activity's. */
    public Intent getIntent() {
        return getActivity() == null ? null : getActivity().getIntent();
    }

    /** The fragment's own status bar stand-in, or null when it has none. */
    public FakeStatusHolder getFakeStatus() {
        return null;
    }

    /**
     * Sizes the fake status bar to the system's status bar, where the content is drawn behind it.
     */
    public void handleFakeStatusBar() {
        FakeStatusHolder holder = getFakeStatus();
        if (holder == null || holder.getView() == null || getActivity() == null) {
            return;
        }
        View bar = holder.getView();
        boolean behind = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !CMPStatusBarUtiles.isFullScreen(getActivity());
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        if (params != null) {
            params.height = behind ? CMPStatusBarUtiles.getStatusBarHeight(getActivity()) : 0;
            bar.setLayoutParams(params);
        }
    }

    /** Colours the status bar: the fake one when the fragment has one, else the window's. */
    public void setStatusBarColorRes(int colorRes) {
        if (getActivity() == null) {
            return;
        }
        FakeStatusHolder holder = getFakeStatus();
        if (holder != null) {
            holder.setStatusColor(ContextCompat.getColor(getActivity(), colorRes));
        } else {
            CMPStatusBarUtiles.setStatusBarBackgroundColor(getActivity(), colorRes);
        }
    }

    /** The soft keyboard was shown (with its height) or hidden. */
    public void onKeyBoardChange(boolean isShow, int keyboardHeight) {
    }

    /** Runs the action once when the fragment is destroyed. */
    public void doOnDestroy(Function0<Unit> action) {
        destroyActions.add(action);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Function0<Unit> action : destroyActions) {
            action.invoke();
        }
        destroyActions.clear();
    }
}
