/*
 * Lists one bag's invoices for one model tab. refreshData asks the presenter to search the bag
 * using the host's search key, refreshList keeps the invoices whose model matches the tab, and
 * showList redraws the list. This class does not own the selection: notifyData rebuilds the local
 * set of ids from the tags on the children of the host's "more" panel, so the check boxes and
 * select-all follow whatever that panel holds. Every tap, select-all and tip is forwarded to
 * ListSelectCallback. The first search runs once both setmData and onViewCreated have happened,
 * whichever comes second.
 */
package com.rentedex.cmp.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.view.sticky.CardDefaultDecoration;
import com.rentedex.cmp.common.view.sticky.CardDefaultListener;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagPackageContract;
import com.rentedex.cpm.lib_cardbag.presenter.CardbagPackagePresenter;
import com.rentedex.rongyun.entity.TabData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The invoices of the default bag under one model tab (templateId -1: all), matching the bag's
 * search key, grouped by month. The host (CardbagDefaultFragment) keeps the selection: a tap on a
 * check box, delete or move goes to it through ListSelectCallback, as do select-all and the
 * upload tips; a check box is checked while the host lists the invoice among the selected ones.
 */
public class CardbagDefaultListFragment extends MVPBaseFragment<CardbagPackageContract.View, CardbagPackagePresenter>
        implements CardbagPackageContract.View {

    public interface ListSelectCallback {
        /** key: "select" (isCollect: checked or not), "delete", "edit" (move) or "itemRoot". */
        void call(String key, int position, boolean isCollect, InvoiceData data);

        /** A Boolean for select-all, else the upload tips. */
        void call(Object object);
    }

    /**
     * Taps and refreshTips call this without a null check, so it has to be set before the list can
     * be used.
     */
    private ListSelectCallback selectCallback;
    /**
     * Passed to every search, so it should be set before setmData starts the first one.
     */
    private long packageId;
    private TabData mData;
    /**
     * The filtered invoices in display order. The adapter, the decoration and
     * getCurrentAdapterList all read this same list object.
     */
    private final List<InvoiceData> shown = new ArrayList<>();
    /**
     * Ids of the checked invoices; notifyData rebuilds this set, and taps never change it
     * directly.
     */
    private final Set<Long> selected = new HashSet<>();
    private InvoiceAdapter adapter;
    private View emptyView;
    private CheckBox selectAll;

    public void setSelectCallback(ListSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    /** Shows the invoices of this tab. */
    public void setmData(TabData data) {
        mData = data;
        refreshData();
    }

    public List<InvoiceData> getCurrentAdapterList() {
        return shown;
    }

    /** Drops these invoices from the list. */
    public void removeDataById(List<Long> ids) {
        Iterator<InvoiceData> iterator = shown.iterator();
        while (iterator.hasNext()) {
            // Example: with ids [5, 9] and shown invoices 3, 5 and 9, only invoice 3 remains.
            if (ids.contains(iterator.next().getId())) {
                iterator.remove();
            }
        }
        // The selection is not touched here; showList works out select-all again from the rows
        // that remain.
        showList();
    }

    /** Matches the check boxes to the host's selection: the invoices its "more" panel lists. */
    public void notifyData() {
        selected.clear();
        View hostView = getParentFragment() == null ? null : getParentFragment().getView();
        // If the host, its view or the panel is missing, the selection stays empty and every box
        // ends up unchecked.
        ViewGroup panel = hostView == null ? null : hostView.findViewById(R.id.ll_cardbag_default_more_root);
        for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
            // Each child of the panel is expected to carry a Long invoice id as its tag.
            selected.add((Long) panel.getChildAt(i).getTag());
        }
        showList();
    }

    /** Loads the bag's invoices again, with the host's search key. */
    public void refreshData() {
        // The adapter is null before onViewCreated and mData is null before setmData, so calls
        // made before both are ignored.
        if (mData != null && adapter != null) {
            // The search key is a static value on the host, so each tab searches with whatever key
            // is current at the time of the call.
            mPresenter.searchInvoice(packageId, CardbagDefaultFragment.SEARCH_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cardbag_default_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_cardbag_default_list_empty);
        selectAll = view.findViewById(R.id.cb_cardbag_default_list_all);
        // The box's state after the click is sent to the host as a Boolean, and the next showList
        // sets the box again from the selection.
        selectAll.setOnClickListener(v -> selectCallback.call(selectAll.isChecked()));
        RecyclerView recyclerView = view.findViewById(R.id.rv_cardbag_default_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new InvoiceAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(CardDefaultDecoration.Builder.init(new CardDefaultListener() {
            @Override
            public long getItemId(int position) {
                // For positions beyond the list, -1 and the position's own number are returned, so
                // the decoration never indexes past the end of shown.
                return position < shown.size() ? shown.get(position).getId() : -1;
            }

            @Override
            public boolean isRelateInvoice(int position) {
                // A tag of 2 is the same test the adapter uses to disable a row's check box and
                // hide its move and delete buttons.
                return position < shown.size() && shown.get(position).getMainDeputyTag() == 2;
            }

            @Override
            public View getGroupView(int position) {
                View header = getLayoutInflater().inflate(R.layout.item_decoration_card_bag, null);
                header.findViewById(R.id.ll_item_select_all).setVisibility(View.GONE);
                ((TextView) header.findViewById(R.id.tv_item_card_bag_default_decoration)).setText(getGroupName(position));
                return header;
            }

            @Override
            public String getGroupName(int position) {
                // Rows that share a group tag come under one header, whose text is that tag.
                return position < shown.size() ? String.valueOf(shown.get(position).getGroupTag()) : String.valueOf(position);
            }
        }).setGroupHeight(DensityUtil.dip2px(40)).setGroupBackground(Color.parseColor("#F8F9FB"))
                .setDivideColor(Color.parseColor("#F8F9FB")).setDivideHeight(DensityUtil.dip2px(1))
                .setCacheEnable(true).setHeaderCount(0).build());
        // Covers the case where setmData was called before the view existed.
        refreshData();
    }

    @Override
    protected CardbagPackagePresenter createPresenter() {
        return new CardbagPackagePresenter();
    }

    @Override
    public void refreshList(List<InvoiceData> list) {
        shown.clear();
        if (list != null) {
            for (InvoiceData invoice : list) {
                // Runs only after a search that refreshData started, so mData is set. A templateId
                // of -1 keeps every invoice; for example, template 7 with invoices of models 7, 3
                // and 7 gives two rows.
                if (mData.getTemplateId() == -1 || invoice.getModelId() == mData.getTemplateId()) {
                    shown.add(invoice);
                }
            }
        }
        // Goes through notifyData rather than showList, so the selection is read again from the
        // host after every load.
        notifyData();
    }

    @Override
    public void refreshInvoiceList(List<InvoiceData> list) {
        refreshList(list);
    }

    @Override
    public void refreshTips(Object data) {
        selectCallback.call(data);
    }

    @Override
    public void requestService() {
        // A reload asked for by the presenter takes the same guarded path as any other refresh.
        refreshData();
    }

    @Override
    public void deleteRefresh(Object data, String deleteId) {
    }

    @Override
    public void oneClickReimbursementCall(boolean isSuccess, CardbagData data) {
    }

    @Override
    public void refreshPackageList(List<PackageItemData.PackageItem> packageItemData, long packageId, List<InvoiceData> list) {
    }

    @Override
    public void getSummaryIdCall(String summaryId) {
    }

    private void showList() {
        // Starts false when the list is empty, so select-all is unchecked when there are no rows;
        // rows 1 and 2 with only 1 selected also give false.
        boolean all = !shown.isEmpty();
        for (InvoiceData invoice : shown) {
            all &= selected.contains(invoice.getId());
        }
        selectAll.setChecked(all);
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_cardbag_default_invoice, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            InvoiceData invoice = shown.get(position);
            View row = holder.itemView;
            boolean deputy = invoice.getMainDeputyTag() == 2;
            CheckBox check = row.findViewById(R.id.cb_item_cardbag_default_select);
            // The state comes from selected rather than from the box, so a recycled row never
            // keeps a check it had for another invoice.
            check.setChecked(selected.contains(invoice.getId()));
            check.setEnabled(!deputy);
            // getAdapterPosition is read at click time, so the position is still correct after the
            // list has changed; the box's new checked state is passed along with it.
            check.setOnClickListener(v -> selectCallback.call("select", holder.getAdapterPosition(), check.isChecked(), invoice));
            ((TextView) row.findViewById(R.id.tv_item_cardbag_default_name)).setText(invoice.getModelName());
            ((TextView) row.findViewById(R.id.tv_item_cardbag_default_total)).setText(invoice.getTotal());
            ((TextView) row.findViewById(R.id.tv_item_cardbag_default_date)).setText(invoice.getCreateDateDisplay());
            View move = row.findViewById(R.id.tv_item_cardbag_default_move);
            View delete = row.findViewById(R.id.tv_item_cardbag_default_delete);
            // Rows with tag 2 cannot be moved, deleted or checked, but a tap on the row itself is
            // still reported.
            move.setVisibility(deputy ? View.GONE : View.VISIBLE);
            delete.setVisibility(deputy ? View.GONE : View.VISIBLE);
            move.setOnClickListener(v -> selectCallback.call("edit", holder.getAdapterPosition(), false, invoice));
            delete.setOnClickListener(v -> selectCallback.call("delete", holder.getAdapterPosition(), false, invoice));
            row.setOnClickListener(v -> selectCallback.call("itemRoot", holder.getAdapterPosition(), false, invoice));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
