/*
 * Creates the presenter in onCreate and attaches this fragment to it as the view; onDestroy
 * detaches it before the superclass's onDestroy runs. mPresenter can therefore be used from
 * onCreate through onDestroy, but not before. Errors reported through showError appear as toasts.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;

import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cpm.lib_cardbag.contract.BaseView;
import com.rentedex.cpm.lib_cardbag.presenter.BasePresenter;

/**
 * A fragment with a presenter (made by createPresenter), which holds the fragment as its view
 * from creation to destruction.
 */
public abstract class MVPBaseFragment<V extends BaseView, P extends BasePresenter<V>> extends LifecycleFragment implements BaseView {
    protected P mPresenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // The unchecked cast holds only if the subclass itself implements V.
        mPresenter.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showError(String msg) {
        ToastCommonUtil.showToast(msg);
    }
}
