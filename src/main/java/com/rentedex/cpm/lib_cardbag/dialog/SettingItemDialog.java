/*
 * Shows a bottom dialog where the user arranges tab templates into two groups, an often group
 * (isOften 1) and a more group, then posts the new arrangement to the server. The constructor
 * splits the given list into the two groups and records each entry's sortNO in order. initView
 * builds an outer list with one row per group, and each row holds its own inner list of items. The
 * sticky header's button moves `status` from NONE to edit mode, where items can be moved between
 * groups or dragged. A second press calls submitData, which reports back through SettingItemCall
 * or a refresh broadcast.
 */
package com.rentedex.cpm.lib_cardbag.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.view.sticky.PowerGroupListener;
import com.rentedex.cmp.common.view.sticky.PowerfulStickyDecoration;
import com.rentedex.cmp.common.view.sticky.StickyRecyclerView;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cpm.lib_cardbag.R;
import com.rentedex.cpm.lib_cardbag.bean.ItemTabData;
import com.rentedex.cpm.lib_cardbag.bean.RequestData;
import com.rentedex.cpm.lib_cardbag.itemadapter.BaseItemAdapter;
import com.rentedex.cpm.lib_cardbag.itemadapter.BaseViewHolder;
import com.rentedex.cpm.lib_cardbag.itemadapter.BaseViewHolderManager;
import com.rentedex.cpm.lib_cardbag.itemadapter.ItemDragHelper;
import com.rentedex.cpm.lib_cardbag.itemadapter.OnItemClickListener;
import com.rentedex.cpm.lib_cardbag.itemadapter.OnItemDragListener;
import com.rentedex.cpm.lib_cardbag.itemadapter.OnItemLongClickListener;
import com.rentedex.cpm.lib_cardbag.itemadapter.UniqueItemManager;
import com.rentedex.cpm.lib_cardbag.itemadapter.ViewScaleHelper;
import com.rentedex.cpm.lib_cardbag.util.CardItemDecoration;
import com.rentedex.rongyun.entity.TabData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingItemDialog extends BottomDialogBase {

    protected View contentView;
    /**
     * Action of the broadcast that refreshTab sends once the server reports the update succeeded.
     */
    public static final String ACTION_CARD_CALL_TAB_REFRESH = "actionTABREFRESH";
    /**
     * Value of `status` for view mode; doClickThings sets `status` to 1 (edit mode) and nothing in
     * this class sets it back.
     */
    public static final int NONE = -1;

    private Context mContext;

    private BaseItemAdapter adapter;
    private StickyRecyclerView horizontalRecycler;
    private ItemDragHelper dragHelper;
    private ViewScaleHelper scaleHelper;

    private SettingItemCall mCall;
    PowerfulStickyDecoration decoration;

    private List<TabData> mOftenList = null;//常用list
    private List<TabData> mMoreList = null;//更多list
    /**
     * sortNO values of every looked entry, in input order; submitData hands them out again by
     * position, so the set of sort numbers is kept while the items are reordered.
     */
    private List<Long> sorts;

    public SettingItemDialog(Activity context, List<TabData> often, List<TabData> looked, SettingItemCall call) {
        // Dialog height is three fifths of the screen, e.g. 2000 px high gives 1200 px.
        super(context, DisplayUtil.getScreenHeight(context) * 3 / 5);
        mCall = call;
        mOftenList = new ArrayList<>();
        mMoreList = new ArrayList<>();
        sorts=new ArrayList<>();
        // Each entry lands in exactly one group and keeps its input order; `sorts` gets one value
        // per entry whatever its group.
        for (TabData data : looked) {
            sorts.add(Long.valueOf(data.getSortNO()));
            if (1 == data.getIsOften()) {
                mOftenList.add(data);
            } else {
                mMoreList.add(data);
            }
        }
        mContext = context;
        // Must run last: initView builds ItemRecyclerManager instances that read mOftenList and
        // mMoreList.
        onCreate();
    }

    protected void onCreate() {
        setContentView(R.layout.dialog_setting_item);
        initView();
    }

    @Override
    public void create() {
        super.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * First press (view mode) switches to edit mode, updates the header decoration and rebinds
     * both inner lists and the outer list so the add/remove icons appear; any later press submits.
     */
    private void doClickThings() {
        if (NONE == status) {
            decoration.setStatus(1);
            decoration.setStatusText(mContext.getString(R.string.card_item_dialog_sure));
            status = 1;
            ((ItemRecyclerManager) ((UniqueItemManager) adapter.getDataList().get(0)).getViewHolderManager()).baseItemAdapter.notifyDataSetChanged();
            ((ItemRecyclerManager) ((UniqueItemManager) adapter.getDataList().get(1)).getViewHolderManager()).baseItemAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        } else {
            submitData();
        }
    }

    private void addSticky() {
        // Each outer position is its own group, because the group name is the position itself; the
        // header view is inflated per position and its button reads "edit" or "sure" from the
        // current `status`.
        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        return String.valueOf(position);
                    }

                    @Override
                    public View getGroupView(int position) {
                        View view = getLayoutInflater().inflate(R.layout.item_decoration_card_more, null, false);

                        TextView tv = view.findViewById(R.id.tv_item_decor_title);
                        TextView tvd = view.findViewById(R.id.tv_item_decor_des);
                        TextView tvts = view.findViewById(R.id.tv_item_decor_sure);
                        //status 为 -1 时显示"编辑"，否则显示"确定"
                        tvd.setTag("123");
                        tvts.setTag("456");
                        tvd.setText(getContext().getString(R.string.card_edit_item_des));
                        tvts.setText((-1 == status) ? mContext.getString(R.string.card_item_dialog_edit) : mContext.getString(R.string.card_item_dialog_sure));
                        // Position 0 gets the often title; any other position gets the more title.
                        if (position == 0) {
                            tv.setText(getContext().getString(R.string.card_edit_item_1));
                        } else {
                            tv.setText(getContext().getString(R.string.card_edit_item_2));
                        }
                        return view;
                    }
                })
                .setGroupHeight(DensityUtil.dip2px(56))
                .setGroupBackground(Color.parseColor("#00000000"))
                .setDivideColor(Color.parseColor("#0027ad9a"))
                .setDivideHeight(DensityUtil.dip2px(1))
                .setCacheEnable(true)
                .setHeaderCount(0)
                .setOnClickListener((position, id) -> {
                    // Only the button inside the header reacts; clicks on other header views are
                    // ignored.
                    if (id == R.id.tv_item_decor_sure) {
                        doClickThings();
                    }
                })
                .build();
        // Starts the decoration in the same -1 state as `status`.
        decoration.setStatus(-1);
        // Four prebuilt header views follow, for the first and more groups in each of the edit and
        // sure states; they differ only in title and button text and are handed to the decoration
        // below.
        View viewF = getLayoutInflater().inflate(R.layout.item_decoration_card_more, null, false);
        TextView tvF = viewF.findViewById(R.id.tv_item_decor_title);
        TextView tvdF = viewF.findViewById(R.id.tv_item_decor_des);
        TextView tvtsF = viewF.findViewById(R.id.tv_item_decor_sure);
        tvdF.setTag("123");
        tvtsF.setTag("456");
        tvdF.setText(getContext().getString(R.string.card_edit_item_des));
        tvtsF.setText(mContext.getString(R.string.card_item_dialog_edit));
        tvF.setText(getContext().getString(R.string.card_edit_item_1));

        View viewF2 = getLayoutInflater().inflate(R.layout.item_decoration_card_more, null, false);
        TextView tvF2 = viewF2.findViewById(R.id.tv_item_decor_title);
        TextView tvdF2 = viewF2.findViewById(R.id.tv_item_decor_des);
        TextView tvtsF2 = viewF2.findViewById(R.id.tv_item_decor_sure);
        tvdF2.setTag("123");
        tvtsF2.setTag("456");
        tvdF2.setText(getContext().getString(R.string.card_edit_item_des));
        tvtsF2.setText(mContext.getString(R.string.card_item_dialog_sure));
        tvF2.setText(getContext().getString(R.string.card_edit_item_1));

        decoration.setViewFirstEdit(viewF);
        decoration.setViewFirstSure(viewF2);

        View viewM = getLayoutInflater().inflate(R.layout.item_decoration_card_more, null, false);
        TextView tvM = viewM.findViewById(R.id.tv_item_decor_title);
        TextView tvdM = viewM.findViewById(R.id.tv_item_decor_des);
        TextView tvtsM = viewM.findViewById(R.id.tv_item_decor_sure);
        tvdM.setTag("123");
        tvtsM.setTag("456");
        tvdM.setText(getContext().getString(R.string.card_edit_item_des));
        tvtsM.setText(mContext.getString(R.string.card_item_dialog_edit));
        tvM.setText(getContext().getString(R.string.card_edit_item_2));

        View viewM2 = getLayoutInflater().inflate(R.layout.item_decoration_card_more, null, false);
        TextView tvM2 = viewM2.findViewById(R.id.tv_item_decor_title);
        TextView tvdM2 = viewM2.findViewById(R.id.tv_item_decor_des);
        TextView tvtsM2 = viewM2.findViewById(R.id.tv_item_decor_sure);
        tvdM2.setTag("123");
        tvtsM2.setTag("456");
        tvdM2.setText(getContext().getString(R.string.card_edit_item_des));
        tvtsM2.setText(mContext.getString(R.string.card_item_dialog_sure));
        tvM2.setText(getContext().getString(R.string.card_edit_item_2));

        decoration.setViewMoreEdit(viewM);
        decoration.setViewMoreSure(viewM2);
        // Initial button text matches view mode.
        decoration.setStatusText(mContext.getString(R.string.card_item_dialog_edit));
        horizontalRecycler.addItemDecoration(decoration);
    }

    /**
     * Builds the outer adapter with the often row first and the more row second; code throughout
     * the class reaches the rows by index 0 and 1, so this order must not change.
     */
    private void initView() {
        contentView = findViewById(R.id.panel_content);
        horizontalRecycler = findViewById(R.id.recyclerView);
        adapter = new BaseItemAdapter();
        adapter.addDataItems(Arrays.asList(
                new UniqueItemManager(new ItemRecyclerManager(mOftenList.size(), 0)).setTypeString(getContext().getString(R.string.card_edit_item_1)),
                new UniqueItemManager(new ItemRecyclerManager(mMoreList.size(), 1)).setTypeString(getContext().getString(R.string.card_edit_item_2))
        ));
        horizontalRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // addSticky adds its decoration to horizontalRecycler, so the recycler must be looked up
        // first.
        addSticky();
        horizontalRecycler.setAdapter(adapter);

        // Dragging works on the outer recycler; the scale helper also gets each inner row view as
        // it is created in onCreateViewHolder.
        dragHelper = new ItemDragHelper(horizontalRecycler);
        dragHelper.setOnItemDragListener(new OnBaseDragListener());

        scaleHelper = new ViewScaleHelper();
        scaleHelper.setContentView(contentView);
        scaleHelper.setHorizontalView(horizontalRecycler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The drag helper sees every touch first; when it consumes the event, normal dispatch to
        // the dialog's views is skipped.
        if (dragHelper.onTouch(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    class OnBaseDragListener extends OnItemDragListener {
        @Override
        public float getScale() {
            // Uses the scale helper's factor only while it is in scale mode, otherwise the
            // default.
            return scaleHelper.isInScaleMode() ? scaleHelper.getScale() : super.getScale();
        }

        @Override
        public void onDragFinish(RecyclerView recyclerView, int fromPosition, int toPosition) {
            super.onDragFinish(recyclerView, fromPosition, toPosition);
        }
    }

    /**
     * One instance per group row; type 0 is the often group and 1 the more group, and the instance
     * owns the inner adapter holding that group's ItemTabData items.
     */
    class ItemRecyclerManager extends BaseViewHolderManager<UniqueItemManager> {
        /**
         * Default of 10 is always replaced by the constructor's size.
         */
        private int length = 10;
        private int type = 0;
        /**
         * Holds this row's items from construction on, so callers that reach through
         * adapter.getDataList() find it even for a row that has not been laid out yet.
         */
        public BaseItemAdapter baseItemAdapter;

        public ItemRecyclerManager(int size, int type) {
            length = size;
            this.type = type;
            baseItemAdapter = new BaseItemAdapter();
            baseItemAdapter.register(ItemTabData.class, new TextViewDragManager(type));
            // Fills the inner adapter at once with one ItemTabData per TabData of this row's
            // group.
            baseItemAdapter.setDataItems(getItemList(length));
        }

        @Override
        protected void onCreateViewHolder(BaseViewHolder viewHolder) {
            super.onCreateViewHolder(viewHolder);
            View itemView = viewHolder.itemView;
            // Row view is stretched to the full width of the outer list.
            itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            scaleHelper.addVerticalView(itemView);
            RecyclerView recyclerView = (RecyclerView) getView(itemView, R.id.item_group_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            recyclerView.setAdapter(baseItemAdapter);
            recyclerView.addItemDecoration(new CardItemDecoration(16));
            baseItemAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                protected void onItemLongClick(BaseViewHolder viewHolder) {
                    // A group with one item or fewer cannot be dragged, and dragging starts only
                    // in edit mode (`status` 1).
                    if (baseItemAdapter.getDataList().size() <= 1) {
                        return;
                    }
                    if (1 == status)
                        dragHelper.startDrag(viewHolder);
                }
            });
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, UniqueItemManager data) {
            // Only the often row gets a click handler; in view mode a tap reports the item's
            // position in the often list and closes the dialog, and in edit mode taps do nothing.
            if (type == 0) {
                baseItemAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseViewHolder viewHolder) {
                        if (-1 == status) {
                            if (mCall != null) {
                                mCall.select(viewHolder.getItemPosition());
                            }
                            dismiss();
                        }
                    }
                });
            }
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.item_recycler_view;
        }

        /**
         * `size` must not exceed the chosen group list; the constructor passes that list's exact
         * size. For example, with type 1 and three more entries, three ItemTabData items are built
         * copying form id, template name, template id and id.
         */
        private List<ItemTabData> getItemList(int size) {
            List<ItemTabData> itemList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ItemTabData itData = new ItemTabData();
                TabData tb = (type == 0 ? mOftenList : mMoreList).get(i);
                itData.setFormId(tb.getFormId());
                itData.setTemplateName(tb.getTemplateName());
                itData.setTemplateId(tb.getTemplateId());
                itData.setId(tb.getId());
                itemList.add(itData);
            }
            return itemList;
        }
    }

    /**
     * Binds one template entry: its name, plus an icon that is subtract for the often group (type
     * 0) and add for the more group.
     */
    class TextViewDragManager extends BaseViewHolderManager<ItemTabData> {
        private int type = 0;

        public TextViewDragManager(int type) {
            this.type = type;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, ItemTabData data) {
            ImageView addIv = (ImageView) getView(viewHolder, R.id.tv_ddd);
            addIv.setImageResource((type == 0) ? R.drawable.card_bag_edit_subtract : R.drawable.card_bag_edit_add);
            // Moves this entry to the other group: removes it at its current position in its own
            // inner adapter and appends it to the end of the other group's adapter, then rebinds
            // the outer list.
            addIv.setOnClickListener(v -> {
                if (type == 0) {
                    if (adapter.getDataList().get(0) instanceof UniqueItemManager) {
                        ItemRecyclerManager itemRecyclerManager = (ItemRecyclerManager) ((UniqueItemManager) adapter.getDataList().get(0)).getViewHolderManager();
                        // The often group always keeps at least one entry, so removing the last
                        // one is ignored; the more group has no such floor.
                        if (itemRecyclerManager.baseItemAdapter.getDataList().size() <= 1) {
                            return;
                        }
                        itemRecyclerManager.baseItemAdapter.removeDataItem(viewHolder.getItemPosition());
                        ((ItemRecyclerManager) ((UniqueItemManager) adapter.getDataList().get(1)).getViewHolderManager()).baseItemAdapter.addDataItem(data);
                    }
                } else {
                    if (adapter.getDataList().get(0) instanceof UniqueItemManager) {
                        ((ItemRecyclerManager) ((UniqueItemManager) adapter.getDataList().get(1)).getViewHolderManager()).baseItemAdapter.removeDataItem(viewHolder.getItemPosition());
                        ((ItemRecyclerManager) ((UniqueItemManager) adapter.getDataList().get(0)).getViewHolderManager()).baseItemAdapter.addDataItem(data);
                    }
                }
                adapter.notifyDataSetChanged();
            });
            // Icon is hidden in view mode and shown in edit mode.
            addIv.setVisibility((-1 == status) ? View.GONE : View.VISIBLE);
            TextView textView = (TextView) getView(viewHolder, R.id.text);
            textView.setText(data.getTemplateName());
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.item_text;
        }
    }

    /**
     * Builds one map per item, with all often items first and then all more items, each with its
     * id, an isOften of 1L or 0L, and the next sortNO from `sorts`. Example: sorts [2, 4, 7],
     * often [B], more [A, C] gives B→2 isOften 1, A→4 isOften 0, C→7 isOften 0. Items only move
     * between groups, so the total still equals the size of `sorts` and `index` stays in range.
     */
    private void submitData() {
        List<Object> dataList0 = adapter.getDataList();
        List<Object> dataList = ((ItemRecyclerManager) ((UniqueItemManager) dataList0.get(0)).getViewHolderManager()).baseItemAdapter.getDataList();
        List<Object> dataList1 = ((ItemRecyclerManager) ((UniqueItemManager) adapter.getDataList().get(1)).getViewHolderManager()).baseItemAdapter.getDataList();
        List<Map<String, Object>> listData = new ArrayList<>();
        int index=0;
        // Inner adapters register only ItemTabData, which is why the list is cast through Object.
        for (ItemTabData item : (List<ItemTabData>) (Object) dataList) {
            Map<String, Object> itemData = new HashMap<>();
            itemData.put("id", item.getId());
            itemData.put("isOften", 1L);
            itemData.put("sortNO", sorts.get(index));
            listData.add(itemData);
            index++;
        }

        for (ItemTabData item : (List<ItemTabData>) (Object) dataList1) {
            Map<String, Object> itemData = new HashMap<>();
            itemData.put("id", item.getId());
            itemData.put("isOften", 0L);
            itemData.put("sortNO", sorts.get(index));
            listData.add(itemData);
            index++;
        }

        // Sends the maps as a JSON array in an asynchronous POST with a content type of
        // application/json, a timeout value of 30 * 1000L (30 000) and no extra headers.
        OkHttpRequestUtil.postAsync(
                "checkExit",
                ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/ai/user/reimbursement/v1/template/update",
                new Gson().toJson(listData),
                30 * 1000L,
                "application/json",
                new HashMap<>(),
                new CMPStringHttpResponseHandler(true) {
                    @Override
                    public void onSuccess(String json) {
                        // Only a Boolean `data` of true counts as success and triggers the refresh
                        // broadcast; false or any other type reports call(false). The dialog
                        // closes in every case.
                        Type type = new TypeToken<RequestData>() {
                        }.getType();
                        RequestData requestData = new Gson().fromJson(json, type);
                        if (requestData.getData() instanceof Boolean) {
                            boolean body = (boolean) requestData.getData();
                            if (body) {
                                refreshTab(mContext);
                            } else {
                                if (mCall != null) {
                                    mCall.call(false);
                                }
                            }
                        } else {
                            if (mCall != null) {
                                mCall.call(false);
                            }
                        }
                        dismiss();
                    }

                    @Override
                    public void onError(JSONObject body) {
                        if (mCall != null) {
                            mCall.call(false);
                        }
                        dismiss();
                    }
                });
    }

    /**
     * Edit state shared by all bind and click code: NONE for view mode, 1 for edit mode.
     */
    private int status = NONE;
    private boolean isHistory = false;

    public void setHistory(boolean history) {
        isHistory = history;
    }

    /**
     * call(false) reports that the update was rejected or failed; select(pos) reports the position
     * of the often entry tapped in view mode.
     */
    public interface SettingItemCall {
        void call(boolean settingTab);

        void select(int pos);
    }

    /**
     * Sends a broadcast that carries only the refresh action, with no extras, through the given
     * context; being static, it can be called without a dialog instance.
     */
    public static void refreshTab(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CARD_CALL_TAB_REFRESH);
        context.sendBroadcast(intent);
    }
}
