/*
 * Shows one tab's reimbursement cards as a paged list and routes card taps to open, edit, delete,
 * one-click reimbursement and send-to-PC actions. The host passes the tab through setmData, which
 * loads page 1; the presenter answers through refreshList, deleteItem and the two one-click
 * callbacks. Paging state is shared by the scroll listener's page counter, isHasMore and the
 * LoadMoreWrapper footer state. onCreateView and onActivityCreated must run before setmData gets a
 * non-null tab, because getListData uses the wrapper and listener that initData builds.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.ListUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.view.ShadowContainer;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.ui.CardbagCommonPackageActivity;
import com.rentedex.cmp.utiles.CardbagCreateUtil;
import com.rentedex.cmp.utiles.OnlineDevUtil;
import com.rentedex.cmp.view.CMPCardHomePullToRefreshView;
import com.rentedex.cpm.lib_cardbag.adapter.CardbagAdapter;
import com.rentedex.cpm.lib_cardbag.adapter.EndlessRecyclerOnScrollListener;
import com.rentedex.cpm.lib_cardbag.adapter.LoadMoreWrapper;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.RequestCardbagData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagListContract;
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil;
import com.rentedex.cpm.lib_cardbag.presenter.CardbagListPresenter;
import com.rentedex.cpm.lib_cardbag.util.CardItemDecoration;
import com.rentedex.cpm.lib_cardbag.util.OneClickReimbursementUtils;
import com.rentedex.cpm.lib_cardbag.widget.CardSlideRecyclerView;
import com.rentedex.rongyun.entity.TabData;

import java.util.List;

/**
 * 报销模板列表
 */

//报销列表和所有的 我的报销列表
public class CardbagListFragment extends MVPBaseFragment<CardbagListContract.View, CardbagListPresenter>
        implements CardbagAdapter.ClickCall, CardbagListContract.View {

    /**
     * Tab set by the host. Its template id and form id scope every list request, and its id is
     * passed when creating or editing a card. Null until setmData runs.
     */
    private TabData mData;

    private CardbagAdapter adapter;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Gates onLoadMore. It is set true only when the server reports more pages than the listener's
     * current page, and false on an empty or final page.
     */
    private boolean isHasMore = false;
    private EndlessRecyclerOnScrollListener scrollListener;

    private CardSlideRecyclerView recyclerView;
    private View rootView;
    /**
     * Handed to the recycler view once, in initData.
     */
    private CMPCardHomePullToRefreshView cmpRefreshLayout;

    /**
     * Replacing the tab always restarts from page 1.
     */
    public void setmData(TabData data) {
        this.mData = data;
        getListData(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cardbag_list, container, false);
        recyclerView = rootView.findViewById(R.id.rv_cardbag_list);
        return rootView;
    }

    /**
     * Call this before onActivityCreated. initData reads the field only once, so a later call
     * never reaches the recycler view.
     */
    public void setTouchPtrFrameLayout(CMPCardHomePullToRefreshView cmpRefreshLayout) {
        this.cmpRefreshLayout = cmpRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    protected void lazyLoad() {
        // A new card needs the tab id, so without a tab only a toast is shown. The create call
        // gets nulls for template, form, id and name plus true, where the edit case passes the
        // card's own values and false.
        rootView.findViewById(R.id.tv_card_list_add).setOnClickListener(view -> {
            if (mData == null) {
                ToastCommonUtil.showToast(getString(R.string.card_param_error));
                return;
            }
            CardbagCreateUtil.onCreateCardbag(getActivity(), null, null, null, null, mData.getId() + "", true);
        });
        initData();
    }

    private void initData() {

        //因为想带一个卡片环绕的效果，那样才能更加美观
        ShadowContainer shadowContainer = rootView.findViewById(R.id.shadowContainer_card_list);
        // draw() comes last so the colour, offset, padding and radius set before it are the ones
        // applied.
        shadowContainer.setColor(getActivity().getResources().getColor(R.color.card_item_shadow))
                .setShadowColor("#0f000000")
                .setShadowDxy(DisplayUtil.dip2px(1),//水平位移
                        DisplayUtil.dip2px(1))//垂直位移
                .setShadowPadding(DisplayUtil.dip2px(2))//阴影距离
                .setCornerRadius(DisplayUtil.dip2px(12))//圆角
                .draw();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CardbagAdapter(getActivity(), this);
        // The wrapper, not the adapter, is set on the view, so every refresh below is notified on
        // loadMoreWrapper.
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        recyclerView.setAdapter(loadMoreWrapper);
        recyclerView.addItemDecoration(new CardItemDecoration(8));

        scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int currentPage) {
                // Scrolling to the end fetches only while isHasMore is true. The footer is put in
                // state 1 and redrawn before the request goes out.
                if (isHasMore) {
                    loadMoreWrapper.setLoadState(1);
                    loadMoreWrapper.notifyDataSetChanged();
                    getListData(currentPage);
                }
            }

            @Override
            public void onHeader(boolean header) {
            }
        };
        recyclerView.setTouchPtrFrameLayout(cmpRefreshLayout);
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * 获取列表数据
     */
    public void getListData(int page) {
        // With no tab nothing is requested, but mCall still gets true so the host hears back.
        if (mData == null) {
            if (mCall != null) {
                mCall.call(true);
            }
            return;
        }

        // Page 1 resets the listener's counter to 1, so refreshList treats the answer as a first
        // page. The old rows are cleared there, not here.
        if (1 == page) {
            loadMoreWrapper.notifyDataSetChanged();
            scrollListener.refreshPage(page);
        }
        // This list passes true as the last flag, and the my-list fragment passes false.
        mPresenter.getCardbagList(mData.getTemplateId(), mData.getFormId(), page, true);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 报销卡片列表item的点击事件
     */
    @Override
    public void call(String methodName, int position) {
        // Names other than the five handled here are ignored.
        switch (methodName) {
            //item的跟布局的点击事件
            case "itemRoot":

                //点击跳转到报销单列表
                if (adapter == null || ListUtils.isEmpty(adapter.getList())) {
                    ToastCommonUtil.showToast(getString(R.string.card_param_error));
                    return;
                }
                CardbagData cardbagData = adapter.getList().get(position);
                CardbagCommonPackageActivity.openActivity(getActivity(), 0, cardbagData.getTemplateId(), cardbagData.getFormId(), cardbagData.getId(), cardbagData.getName());
                break;
            case "edit":
                //编辑事件
                CardbagData editData = adapter.getList().get(position);
                CardbagCreateUtil.onCreateCardbag(getActivity(), "" + editData.getTemplateId(), "" + editData.getFormId(), editData.getId() + "", editData.getName(), mData.getId() + "", false);

                break;
            case "delete":
                //删除事件
                CardbagSureDialogUtil.showMsgDialog(getActivity(), getActivity().getString(R.string.card_delete_home_bag), true, true, result -> {
                    mPresenter.deleteItem(position, adapter.getList().get(position));
                });
                break;
            case "yijianbaoxiao":
                //一键报销事件
                CardbagData images = adapter.getList().get(position);
                // Same presenter call as callPC below, but with false instead of true.
                mPresenter.oneClickReimbursement(getActivity(), images, false);
                break;
            case "callPC":
                //联系电脑端
                if (OnlineDevUtil.isUcOnline(ServerInfoManager.getServerInfo().getServerID())) {
                    CardbagData callPcData = adapter.getList().get(position);
                    mPresenter.oneClickReimbursement(getActivity(), callPcData, true);
                } else {
                    showError(getActivity().getString(R.string.card_pc_un_online));
                }
                break;
        }
    }

    @Override
    protected CardbagListPresenter createPresenter() {
        return new CardbagListPresenter();
    }

    @Override
    public void refreshList(long templateId, RequestCardbagData data, int currentPage) {

        // Drops answers for a different template, such as a reply to an earlier tab arriving after
        // setmData switched tabs.
        if (templateId != mData.getTemplateId()) {
            return;
        }

        // A first-page answer replaces the list rather than appending to it.
        if (1 == currentPage) {
            adapter.clearList();
        }

        //查询数据成功后的回调
        if (mCall != null) {
            // The host is told as soon as a matching answer arrives, whether or not it holds rows.
            mCall.call(true);
        }
        // An empty or missing result shows the empty view only if the counter is on page 1. It
        // then ends paging with footer state 3 and notifies before returning early.
        if (data == null || data.getData() == null || data.getData().getData() == null || data.getData().getData().size() < 1) {
            if (1 == scrollListener.getCurrentPage()) {
                //如果是第一页
                turnViewShow(false);
            }
            isHasMore = false;
            loadMoreWrapper.setLoadState(3);
            loadMoreWrapper.notifyDataSetChanged();
            return;
        } else {//有数据
            if (1 == scrollListener.getCurrentPage()) {
                //如果是第一页
                turnViewShow(true);
            }
            adapter.addListData(data.getData().getData());
            // Example: with pages = 3 and the counter at 1, more is available and the counter
            // moves to 2. After page 3 arrives, 3 > 3 fails, so isHasMore becomes false and the
            // footer goes to state 3.
            if (data.getData().getPages() > scrollListener.getCurrentPage()) {
                isHasMore = true;
                loadMoreWrapper.setLoadState(2);
                scrollListener.addCurrentPage();
            } else {
                isHasMore = false;
                loadMoreWrapper.setLoadState(3);
            }
        }
        loadMoreWrapper.notifyDataSetChanged();

    }

    /**
     * 隐藏/显示没有数据页面
     *
     * @param hasData
     */
    private void turnViewShow(boolean hasData) {
        // Data hides the container styled in initData, and no data shows it.
        if (hasData) {
            rootView.findViewById(R.id.shadowContainer_card_list).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.shadowContainer_card_list).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 一键报销的回调
     *
     * @param isSuccess 是否调接口成功
     * @param carbag    点击按钮的卡片bean
     * @param formIds   一键报销可用的报销单的id
     */
    @Override
    public void oneClickReimbursementCall(boolean isSuccess, CardbagData carbag, List<Long> formIds, boolean aBoolean) {
        // Failed calls are ignored. A true flag hands the form ids to the presenter for the PC
        // path; otherwise only form and template id are copied into a fresh TabData for the submit
        // screen.
        if (!isSuccess) {
            return;
        }
        //在回调这里把发票id和formIds传递给报销的panel页
        if (aBoolean) {
            mPresenter.callPCByList(carbag.getTemplateId(), carbag.getFormId(), formIds);
            return;
        }
        TabData tabData = new TabData();
        tabData.setFormId(carbag.getFormId());
        tabData.setTemplateId(carbag.getTemplateId());
        CardbagCreateUtil.submitReimbursement(getActivity(), tabData, formIds);
    }

    /**
     * 一键报销的回调
     *
     * @param code 1:有无效的报销单需要用户确认删除
     */
    @Override
    public void oneClickReimbursementCallCode(int code, CardbagData carbag) {

        // Only code 1 is handled. Both the success and the error callback reload page 1, and the
        // error path shows a fixed message instead of msg.
        if (1 == code) {
            OneClickReimbursementUtils.deleteExitInvoice(carbag.getId() + "", new OneClickReimbursementUtils.DeleteCall() {
                @Override
                public void deleteSuccess(List<Long> formIds) {
                    //删除成功后刷新列表
                    getListData(1);
                }

                @Override
                public void error(String msg) {
                    showError(getActivity().getString(R.string.card_param_error));
                    getListData(1);
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void deleteItem(boolean success, int position, CardbagData item) {
        if (success) {
            // Removes by the position the delete tap reported, then shows the empty view if no
            // rows remain.
            adapter.getList().remove(position);
            loadMoreWrapper.notifyDataSetChanged();
            if (adapter.getList().size() <= 0) {
                turnViewShow(false);
            }
        } else {
            showError(getActivity().getString(R.string.card_http_error));
        }
    }

    /**
     * Optional host listener. When it is null, load results are not reported.
     */
    private ListCallback mCall;

    public void setmCall(ListCallback mCall) {
        this.mCall = mCall;
    }

    public interface ListCallback {
        void call(boolean success);
    }

    /**
     * No fake status bar holder is supplied.
     */
    @Override
    public LifecycleFragment.FakeStatusHolder getFakeStatus() {
        return null;
    }

    @Override
    public String getScreenShotPageTitle() {
        // No screenshot title is supplied.
        return null;
    }
}
