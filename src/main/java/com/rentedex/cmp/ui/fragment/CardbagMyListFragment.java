/*
 * Shows a paged, read-only list of the user's own cards for one tab, using the same paging flow as
 * the tab card list. Requests pass false as the last flag, rows come from CardbagMyAdapter, and a
 * tap on a row only opens the card package screen. The presenter's one-click and delete callbacks
 * are left empty. As in the other list, onCreateView and onActivityCreated must run before
 * setmData gets a non-null tab.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.ui.CardbagPackageActivity;
import com.rentedex.cmp.view.CMPCardHomePullToRefreshView;
import com.rentedex.cpm.lib_cardbag.adapter.CardbagMyAdapter;
import com.rentedex.cpm.lib_cardbag.adapter.EndlessRecyclerOnScrollListener;
import com.rentedex.cpm.lib_cardbag.adapter.LoadMoreWrapper;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.RequestCardbagData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagListContract;
import com.rentedex.cpm.lib_cardbag.presenter.CardbagListPresenter;
import com.rentedex.cpm.lib_cardbag.util.CardItemDecoration;
import com.rentedex.cpm.lib_cardbag.widget.CardSlideRecyclerView;
import com.rentedex.rongyun.entity.TabData;

import java.util.List;

/**
 * 报销模板列表
 */

//报销列表和所有的 我的报销列表
public class CardbagMyListFragment extends MVPBaseFragment<CardbagListContract.View, CardbagListPresenter>
        implements CardbagMyAdapter.ClickCall, CardbagListContract.View {

    /**
     * Tab set by the host. Its template and form ids scope each request, and it is null until
     * setmData.
     */
    private TabData mData;

    private CardbagMyAdapter adapter;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Set in refreshList from the page count and read by onLoadMore before fetching.
     */
    private boolean isHasMore = false;
    private EndlessRecyclerOnScrollListener scrollListener;

    private CardSlideRecyclerView recyclerView;
    private View rootView;
    /**
     * Must be set before onActivityCreated, since initData passes it to the view once.
     */
    private CMPCardHomePullToRefreshView cmpRefreshLayout;

    /**
     * Replacing the tab always reloads from page 1.
     */
    public void setmData(TabData data) {
        this.mData = data;
        getListData(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses its own layout, which holds the ll_no_data empty view toggled below.
        rootView = inflater.inflate(R.layout.fragment_cardbag_my_list, container, false);

        recyclerView = rootView.findViewById(R.id.rv_cardbag_list);
        return rootView;
    }

    public void setTouchPtrFrameLayout(CMPCardHomePullToRefreshView cmpRefreshLayout) {
        this.cmpRefreshLayout = cmpRefreshLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    protected void lazyLoad() {
        // Unlike the tab list, there is no add button and no shadow styling; only the list is set
        // up.
        initData();
    }

    private void initData() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CardbagMyAdapter(getActivity(), this);
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        // The wrapper is what the view shows, so refreshes are notified on it.
        recyclerView.setAdapter(loadMoreWrapper);
        recyclerView.addItemDecoration(new CardItemDecoration(8));

        scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int currentPage) {
                // Fetches the next page only while isHasMore is true, putting the footer in state
                // 1 first.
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
        // Without a tab nothing loads, but mCall still receives true.
        if (mData == null) {
            if (mCall != null) {
                mCall.call(true);
            }
            return;
        }

        // Page 1 resets the listener's counter so the answer counts as a first page.
        if (1 == page) {
            loadMoreWrapper.notifyDataSetChanged();
            scrollListener.refreshPage(page);
        }
        // False here is the flag that sets this request apart from the tab list's true.
        mPresenter.getCardbagList(mData.getTemplateId(), mData.getFormId(), page, false);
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
        // Only the row root is handled, and other names do nothing.
        switch (methodName) {
            //item的跟布局的点击事件
            case "itemRoot":
                CardbagData cardbagData1 = adapter.getList().get(position);
                // Opens the package screen with the tapped card, false and 0.
                CardbagPackageActivity.openActivity(getActivity(), cardbagData1, false, 0);
                break;
        }
    }

    @Override
    protected CardbagListPresenter createPresenter() {
        return new CardbagListPresenter();
    }

    @Override
    public void refreshList(long templateId, RequestCardbagData data, int currentPage) {

        // Ignores answers for a template other than the current tab's.
        if (templateId != mData.getTemplateId()) {
            return;
        }

        // A first page replaces the old rows.
        if (1 == currentPage) {
            adapter.clearList();
        }

        //查询数据成功后的回调
        if (mCall != null) {
            mCall.call(true);
        }
        // No rows on the first page shows the no-data layout. Paging ends with footer state 3, and
        // the method returns after its own notify.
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
            // Example: pages = 2 with the counter at 1 keeps paging and moves the counter to 2.
            // The next answer fails 2 > 2 and ends paging.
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
     * True means rows exist and hides the no-data layout; false shows it.
     */
    private void turnViewShow(boolean show) {
        if (show) {
            rootView.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ll_no_data).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty, because this list has no one-click action.
     */
    @Override
    public void oneClickReimbursementCall(boolean isSuccess, CardbagData carbag, List<Long> formIds, boolean aBoolean) {

    }

    @Override
    public void oneClickReimbursementCallCode(int code, CardbagData carbag) {
    }


    /**
     * Empty, because this list offers no delete.
     */
    @Override
    public void deleteItem(boolean success, int position, CardbagData item) {

    }

    /**
     * Optional host listener, told about each load that ends or is skipped.
     */
    private ListCallback mCall;

    public void setmCall(ListCallback mCall) {
        this.mCall = mCall;
    }

    public interface ListCallback {
        void call(boolean success);
    }

    @Override
    public LifecycleFragment.FakeStatusHolder getFakeStatus() {
        return null;
    }

    @Override
    public String getScreenShotPageTitle() {
        return null;
    }
}
