/*
 * Shows the invoices in the default card package through a child list fragment, tracks the ones
 * the user selects, and offers actions on that selection: move to a package, delete, one-click
 * reimbursement and file upload. Startup asks the presenter for model data; refreshTab turns it
 * into tabs and hands the first tab to the child list. The child reports selection, select-all and
 * tip results through the call methods, which edit cardbagDataList. After every change,
 * handleCountAndMoney and handleAddView redraw the count, total, buttons and the expandable panel.
 * A main-thread Handler schedules delayed list refreshes and hides the notice bar, and a broadcast
 * receiver refetches packages after a new package is created.
 */
package com.rentedex.cmp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.ListUtils;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.plugins.cardbag.CMPOcrCardPlugin;
import com.rentedex.cmp.plugins.file.ui.Md5Utility;
import com.rentedex.cmp.ui.CardbagInitFileActivity;
import com.rentedex.cmp.ui.CardbagPackageActivity;
import com.rentedex.cmp.ui.CardbagUpFileListActivity;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.utiles.CardSelectUtil;
import com.rentedex.cmp.utiles.CardbagCreateUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.cpm.lib_cardbag.bean.BaseRequestData;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.LocalFileData;
import com.rentedex.cpm.lib_cardbag.bean.LocalFileInfo;
import com.rentedex.cpm.lib_cardbag.bean.ModelData;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;
import com.rentedex.cpm.lib_cardbag.bean.RequestPackageData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagDefaultContract;
import com.rentedex.cpm.lib_cardbag.dialog.AddCardbagItemDialog;
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil;
import com.rentedex.cpm.lib_cardbag.dialog.SelectCardbagItemDialog;
import com.rentedex.cpm.lib_cardbag.presenter.CardbagDefaultPresenter;
import com.rentedex.cpm.lib_cardbag.util.CardbagCommonType;
import com.rentedex.cpm.lib_cardbag.util.CardbagFileUtil;
import com.rentedex.cpm.lib_cardbag.util.CardbagShowFileUtils;
import com.rentedex.cpm.lib_cardbag.util.OneClickReimbursementUtils;
import com.rentedex.cpm.lib_cardbag.widget.CardNiceViewPagerIndicator;
import com.rentedex.rongyun.entity.TabData;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 默认卡包
 */
public class CardbagDefaultFragment extends MVPBaseFragment<CardbagDefaultContract.View, CardbagDefaultPresenter> implements View.OnClickListener, CardbagDefaultContract.View, CardbagDefaultListFragment.ListSelectCallback, AddCardbagItemDialog.AddCardbagItemDialogCall, TextView.OnEditorActionListener {

    private View rootView;
    /**
     * Current search text, cleared in initData and whenever the field is emptied. Because it is
     * public and static, there is one value for the whole process, not one per fragment instance.
     */
    public static String SEARCH_KEY = "";

    private CardNiceViewPagerIndicator newTabView;//头部tab布局
    private ScrollView scrollView;
    private LinearLayout llMoreRootView;
    private ImageView ivArrow;

    private TextView tvSelectNum;//选择的发票个数
    private TextView tvTotal;//选择的发票总金额

    private View llDefaultSearchHintView;//搜索栏提示布局
    private TextView tvDeleteNotice;//删除通知
    private TextView vTips;
    private EditText edtSearchView;

    private Button btnAdd;
    private Button btnOneClick;
    private Button btnSure;
    private Button btnContinue;

    /**
     * Read from the intent with a default of 0. The value 2 switches the screen to the plugin
     * buttons (sure/continue) and sends the H5 step to the plugin; every other value shows the
     * one-key and add buttons.
     */
    private int fromType; //来源类型
    /**
     * Defaults to -1 when the intent lacks it. Together with formId, it is used only by the plugin
     * sure button to build its TabData.
     */
    private long templateId; //指定模板id
    private long formId;
    /**
     * Panel toggle flag, flipped on every handleShowAddView call and forced to true when nothing
     * is selected, so that the next call hides the panel.
     */
    private boolean isShowMore = false;
    private CardbagDefaultListFragment mFragment; //fragment 切换
    private List<TabData> mList;
    /**
     * Selected invoices, newest at index 0; the add paths skip ids already present, and deputy
     * tickets (mainDeputyTag 2) sit in the list next to their main ticket.
     */
    private List<InvoiceData> cardbagDataList;  //已选的数据数据
    private long mDefaultPackageId;  //默认卡包id
    /**
     * Stays null until the presenter returns the package list; initPopupWindow uses the null to
     * decide between fetching and showing the dialog.
     */
    private List<PackageItemData.PackageItem> packageItemList; //卡包列表数据
    /**
     * Created lazily on the first show and reused afterwards, so its size, current package and
     * callback are set only once.
     */
    private AddCardbagItemDialog dialog;//卡包选中列表



    private RefreshBroadReceiver refreshReceiver;
    private Handler handler;

    /**
     * Message codes for handler: 1 refreshes the child list, 2 hides the package notice bar.
     */
    private final int MESSAGE_WHAT_REFRESH_List = 1;
    private final int MESSAGE_WHAT_REFRESH_TIP = 2;
    /**
     * upNumber and checkNumber are summed into the upload badge in refreshTipsNumber; checkNumber
     * comes from the tips' unrecognised count.
     */
    private int upNumber = 0;
    private int checkNumber = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up before initData runs, because initData sets their visibility and
        // text right away.
        rootView = inflater.inflate(R.layout.fragment_cardbag_default, container, false);
        newTabView = rootView.findViewById(R.id.tab_cardbag_default_up);
        llDefaultSearchHintView = rootView.findViewById(R.id.ll_cardbag_default_search_hint);
        edtSearchView = rootView.findViewById(R.id.edt_cardbag_default_search);
        llMoreRootView = rootView.findViewById(R.id.ll_cardbag_default_more_root);
        tvSelectNum = rootView.findViewById(R.id.tv_cardbag_default_num);
        tvTotal = rootView.findViewById(R.id.tv_cardbag_default_total);
        vTips = rootView.findViewById(R.id.iv_fragment_cardbag_default_upload_tips);
        ivArrow = rootView.findViewById(R.id.iv_cardbag_default_arrow);
        scrollView = rootView.findViewById(R.id.sv_cardbag_default_content);
        tvDeleteNotice = rootView.findViewById(R.id.tv_package_delete_notice);

        rootView.findViewById(R.id.ll_cardbag_default_more).setOnClickListener(this);
        newTabView.setIndicatorLengthType(CardNiceViewPagerIndicator.IndicatorType.EQUAL_TEXT)
                .setIndicatorShapeType(CardNiceViewPagerIndicator.IndicatorShape.LINEAR);

        // The intent extras must be read before initData, which picks the visible buttons from
        // fromType.
        fromType = getIntent().getIntExtra("fromType", 0);
        templateId = getIntent().getLongExtra("templateId", -1);
        formId = getIntent().getLongExtra("formId", -1);

        btnOneClick = (Button) rootView.findViewById(R.id.bt_cardbag_default_oneKey);
        btnAdd = (Button) rootView.findViewById(R.id.bt_cardbag_default_add);

        btnSure = (Button) rootView.findViewById(R.id.bt_cardbag_default_plugin_sure);
        btnContinue = (Button) rootView.findViewById(R.id.bt_cardbag_default_plugin_add);

        // initData runs before setListener; both need the views found above.
        initData();
        setListener();
        return rootView;
    }

    private void setListener() {
        rootView.findViewById(R.id.iv_fragment_cardbag_default_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_fragment_cardbag_default_upload).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cardbag_package_tips_delete).setOnClickListener(this);
        edtSearchView.setOnEditorActionListener(this);
        btnAdd.setOnClickListener(this);
        llDefaultSearchHintView.setOnClickListener(this);
        btnOneClick.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        edtSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field shows the hint and reloads the list at once. Typing only
                // stores the key and hides the hint; the list reloads on the keyboard search
                // action, in onEditorAction.
                if (s.length() == 0){
                    //如果为空显示hint
                    llDefaultSearchHintView.setVisibility(View.VISIBLE);
                    SEARCH_KEY = "";
                    refreshCurrentFragment();
                } else {
                    SEARCH_KEY = s.toString();
                    llDefaultSearchHintView.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initData() {
        //调用卡包方式   通过不通过一键
        btnOneClick.setVisibility(2 == fromType ? View.GONE : View.VISIBLE);
        btnAdd.setVisibility(2 == fromType ? View.GONE : View.VISIBLE);

        btnSure.setVisibility(2 == fromType ? View.VISIBLE : View.GONE);
        btnContinue.setVisibility(2 == fromType ? View.VISIBLE : View.GONE);
        cardbagDataList = new ArrayList<>();
        // The child list is bound to the default package and reports selections back through this
        // fragment as its callback.
        mFragment = new CardbagDefaultListFragment();
        mFragment.setSelectCallback(this);
        mFragment.setPackageId(CardbagCommonType.getDefaultPackageID());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_content, mFragment)
                .commitAllowingStateLoss();
        SEARCH_KEY = "";
        mDefaultPackageId = CardbagCommonType.getDefaultPackageID();
        // Starts the header at "0" plus the unit and a total of 0, before any selection exists.
        tvSelectNum.setText(getNumStr("0" + getActivity().getString(R.string.card_default_add_unit)));
        tvTotal.setText(getMoneyStr(0));
        // The request is asynchronous; the presenter answers through refreshTab, which builds the
        // tabs.
        mPresenter.getModelData();

        // A tab click cancels any pending delayed list refresh, then passes the tapped tab to the
        // child list, which loads that tab's data.
        CardNiceViewPagerIndicator.OnClickCallback callback = (position, tabData) -> {
            handler.removeMessages(MESSAGE_WHAT_REFRESH_List);
            mFragment.setmData(tabData);
        };
        newTabView.setIndicatorColor(Color.parseColor("#99297FFB"));//指示条的颜色
        newTabView.setIndicatorHeight(14);//指示条高度
        newTabView.setCallback(callback);
        newTabView.setmNormalTextSize(16);
        newTabView.setmSelectedTextSize(16);
        newTabView.setmUpHeight(10);
        // Created on the thread that runs initData, so handleMessage touches views on that same
        // thread; refreshTips posts both message kinds with a delay.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_REFRESH_List:
                        refreshCurrentFragment();
                        break;
                    case MESSAGE_WHAT_REFRESH_TIP:
                        rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.GONE);
                        break;
                }
            }
        };

        // With the selection still empty, this greys out and disables the one-key, sure and add
        // buttons.
        handleCountAndMoney();
    }


    /**
     * Shows the first tab, the "all" tab built in refreshTab; it does nothing while no tabs exist.
     */
    private void addFragment() {
        if (mList != null && mList.size() >= 1) {
            mFragment.setmData(mList.get(0));
        }
    }

    @Override
    protected CardbagDefaultPresenter createPresenter() {
        return new CardbagDefaultPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_fragment_cardbag_default_back) {
            //返回
            getActivity().finish();
        } else if (v.getId() == R.id.ll_cardbag_default_more) {
            //更多
            handleShowAddView(false);
        } else if (v.getId() == R.id.bt_cardbag_default_add) {
            // Opens the move-to-package dialog for the whole selection; nothing happens when the
            // selection is empty.
            if (!ListUtils.isEmpty(cardbagDataList)) {
                initPopupWindow(cardbagDataList, CardbagCommonType.getDefaultPackageID());
            }
        } else if (v.getId() == R.id.iv_fragment_cardbag_default_upload) {
            // Opens the upload list for the default package; the other arguments are fixed values.
            CardbagUpFileListActivity.openActivity(getActivity(), String.valueOf(mDefaultPackageId), false, -1, -1,1);
        } else if (v.getId() == R.id.bt_cardbag_default_oneKey) {
            if (!ListUtils.isEmpty(cardbagDataList)) {
                // Fetches every template tab; the presenter replies through getTabData, which lets
                // the user pick a tab and then runs the preview.
                mPresenter.getAllTabData();
            }
        } else if (v.getId() == R.id.ll_cardbag_package_tips_delete) {
            rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.GONE);
        } else if(v.getId() == R.id.bt_cardbag_default_plugin_sure) {
            //一键报销
            if (!ListUtils.isEmpty(cardbagDataList)) {
                // The plugin path skips the tab picker: it builds the tab from the intent's
                // templateId and formId and goes straight to the preview.
                TabData tabData = new TabData();
                tabData.setTemplateId(templateId);
                tabData.setFormId(formId);
                oneClickDataInit(tabData,0,true);
            }
        } else if(v.getId() == R.id.bt_cardbag_default_plugin_add) {
            //添加图片方式
            initSelectPopupWindow();
        }
    }

    /**
     * Works in two passes. While packageItemList is null, it asks the presenter for packages;
     * refreshPackageList then stores them and calls back here, and the else branch shows the
     * dialog. Dialog height is 70 percent of the screen, e.g. 2000 px gives 2000 * 7 / 10 = 1400.
     * A null moveList leaves the dialog's earlier move list in place.
     */
    private void initPopupWindow(List<InvoiceData> moveList, long defaultPackageId) {
        if (packageItemList == null) {
            mPresenter.getAllPackageData(defaultPackageId,moveList);
        } else {
            if (dialog == null) {
                int screenHeight = DisplayUtil.getScreenHeight(getActivity());
                dialog = new AddCardbagItemDialog(getActivity(), screenHeight * 7 / 10);
                dialog.setCurrentPackageid(mDefaultPackageId);
                dialog.setAddCardbagItemDialogCall(this);
            }
            if (moveList != null) {
                dialog.setMoveList(moveList);
            }
            dialog.setDataList(packageItemList);
            dialog.setDefaultChecked(defaultPackageId);
            if (!dialog.isShowing()){
                dialog.show();
            }
        }
    }

    @Override
    public void refreshTab(List<ModelData> modelData) {
        // The tab list is rebuilt from scratch on each call. A null response closes the activity.
        // Otherwise an "all" tab with templateId -1 comes first, then one tab per model, so two
        // models give three tabs.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        if (null == modelData){
            getActivity().finish();
            return;
        }
        TabData tabData1 = new TabData();
        tabData1.setTemplateName("全部");
        tabData1.setTemplateId(-1);
        mList.add(tabData1);
        for (ModelData modelDatum : modelData) {
            TabData tabData = new TabData();
            tabData.setTemplateId(modelDatum.getId());
            tabData.setTemplateName(modelDatum.getModelName());
            mList.add(tabData);
        }
        newTabView.setUpViewPager(mList);
        addFragment();
    }

    @Override
    public void refreshPackageList(List<PackageItemData.PackageItem> datalist, long moveDefaultId, List<InvoiceData> moveList) {
        // On a null list, the method shows an error and returns without opening the dialog or
        // changing packageItemList.
        if (null == datalist) {
            showError(getActivity().getString(R.string.card_item_no_data));
            return;
        }
        this.packageItemList = datalist;
        initPopupWindow(moveList,moveDefaultId);
    }

    /**
     * Called from call(Object) with the child's tip result. A nonzero code shows the notice and
     * hides it after 5000 ms. A nonzero polling value reloads the list after 7000 ms. For any
     * other object, including null, only the badge is refreshed.
     */
    public void refreshTips(Object bean) {
        if (bean != null && bean instanceof RequestPackageData.Tips) {
            RequestPackageData.Tips tips = (RequestPackageData.Tips) bean;
            if (tips.getCode() != 0) {
                rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.VISIBLE);
                tvDeleteNotice.setVisibility(View.VISIBLE);
                tvDeleteNotice.setText(tips.getMessage());
                //5s后自动消失
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_TIP, 5 * 1000);
                }
            } else {
                rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.GONE);
                tvDeleteNotice.setVisibility(View.GONE);
            }

            if (tips.getExtraInfo() != null) {
                checkNumber = tips.getExtraInfo().getUnDistinguishCount();
            }
            if (tips.getPolling() != 0) {
                //刷新列表
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_List, 7 * 1000);
                }
            }
        }
        refreshTipsNumber();
    }

    /**
     * For example, upNumber 0 and checkNumber 3 show a badge reading "3"; a sum of 0 hides the
     * badge.
     */
    public void refreshTipsNumber(){
        if (upNumber + checkNumber > 0) {
            vTips.setVisibility(View.VISIBLE);
            vTips.setText(String.valueOf(upNumber + checkNumber));
        } else {
            vTips.setVisibility(View.GONE);
        }
    }
    @Override
    public void deleteRefreshList(Object bean, List<InvoiceData> moveList) {
        // Rows are removed only when the response is a BaseRequestData whose isData is true and
        // the list is non-empty. Passing true also drops the rows from the child list, not just
        // from the selection.
        if (bean != null && bean instanceof BaseRequestData && !ListUtils.isEmpty(moveList)) {
            if (((BaseRequestData) bean).isData()) {
                removeIte(moveList, true);
            }
        }
    }

    @Override
    public void getTabData(List<TabData> list) {
        if (!ListUtils.isEmpty(list)) {
            OneClickReimbursementUtils reimbursementUtils = new OneClickReimbursementUtils();
            // The picker's callback runs the preview for the chosen tab.
            reimbursementUtils.showSelectTabDataDialog(getActivity(), list, tabData -> oneClickDataInit(tabData,0,true));

        }
    }

    /**
     * 一键报销来源判断数据
     */
    protected void oneClickDataInit(TabData tabData,int type,boolean isPreview) {
        // Only main tickets are sent; deputy tickets (mainDeputyTag 2) are left out. If no main
        // ticket is selected, an error is shown and no request is made. The ids go out as a JSON
        // array, e.g. ids 12 and 15 become "[12,15]". Preview calls preOneClickReimbursement;
        // otherwise oneClickReimbursement runs with the given type.
        List<Long> invoiceIdList = new ArrayList<>();
        for (InvoiceData item : cardbagDataList) {
            if (item.getMainDeputyTag() != 2) {
                invoiceIdList.add(item.getId());
            }
        }
        if (invoiceIdList.size() < 1) {
            showError(getActivity().getString(R.string.card_param_error));
            return;
        }
        String ocrIds = new Gson().toJson(invoiceIdList);
        if (isPreview){
            mPresenter.preOneClickReimbursement(getActivity(), tabData, ocrIds);
        } else {
            mPresenter.oneClickReimbursement(tabData, ocrIds, type);
        }
    }

    /**
     * 卡包报销结果
     */
    @Override
    public void oneClickReimbursementCallCode(int type, TabData tabData, CardbagData data) {
        // After the preview, types 7 and 1 send the real request with the same tab and selection;
        // any other type is ignored here.
        if (7 == type || 1 == type) {
            oneClickDataInit(tabData,type,false);
        }

    }

    @Override
    public void refreshModel(List<ModelData> modelData, long templateId) {

    }

    @Override
    public void oneClickReimbursementCallCancel(int type, TabData tabData, CardbagData data) {

    }

    /**
     * Type 7 goes to H5 and type 1 opens the package page. For type 7, gotoH5 decides whether the
     * page closes; every other type closes it, including types that open nothing.
     */
    @Override
    public void oneClickReimbursementCall(int type, TabData tabData, CardbagData data) {
        if (7 == type) {
            gotoH5(data);
            return;
        } else if(1 == type){
            CardbagPackageActivity.openActivity(getActivity(), data, true, fromType);
        }

        getActivity().finish();
    }

    /**
     * With fromType 2, the data goes to the plugin and the page closes. Otherwise, the ids are
     * packed as strings into JSON for the web page, and summaryId is left out when status is 3. A
     * JSONException is only logged, and the page still opens with whatever keys were written.
     */
    public void gotoH5(CardbagData data) {
        if (fromType == 2) {
            //通过插件的入口
            CMPOcrCardPlugin.oneClick(data);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("templateId", String.valueOf(data.getTemplateId()));
                jsonObject.put("formId", String.valueOf(data.getFormId()));
                jsonObject.put("id", String.valueOf(data.getId()));
                if (data.getStatus() != 3) {
                    jsonObject.put("summaryId", data.getSummaryId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            // The same URL goes into the page info and the "url" extra; the JSON parameters travel
            // inside the page info.
            StackPageInfo info = new StackPageInfo("http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html", jsonObject.toString(), "", true, true, true);
            intent.putExtra("url", "http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html");
            intent.putExtra("useNativebanner", true);
            intent.putExtra("pageInfo", info);
            intent.setClass(getContext(), StackWebViewActivity.class);
            // When the URL is flagged for update, the method shows a toast and returns early, so
            // this page stays open and no web page starts.
            if (CMPIntentUtil.isUpdateUrl(intent)) {
                AndroidKt.toast(getString(R.string.header_update_message, MAppManager.updateProcess));
                return;
            } else {
                startActivity(intent);
            }
        }
        getActivity().finish();
    }

    /**
     * Puts text into the count resource and colors the first place text appears. For example, "3"
     * plus the unit is colored within the full sentence.
     */
    private SpannableString getNumStr(String text) {
        String num = getContext().getString(R.string.card_default_select_num, text);
        SpannableString sp = new SpannableString(num);
        int start = num.indexOf(text);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#297FFB")), start, text.length() + start, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Formats the double into the total resource, then finds the colored range by searching for
     * String.valueOf(text); for 12.5 it searches for "12.5".
     */
    private SpannableString getMoneyStr(double text) {
        String num = getContext().getString(R.string.card_default_select_total, text);
        SpannableString sp = new SpannableString(num);
        int start = num.indexOf(String.valueOf(text));
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#297FFB")), start, String.valueOf(text).length() + start, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 浮点数计算
     */
    private double calculateFloat(double num, double needAdd) {
        BigDecimal b1 = new BigDecimal(Double.toString(num));
        BigDecimal b2 = new BigDecimal(Double.toString(needAdd));
        return b1.add(b2).doubleValue();
    }


    /**
     * "select" with isCollect adds the tapped invoice plus any deputy in the current list whose
     * relationInvoiceId equals its id as a string. Each entry whose id is not already selected is
     * inserted at index 0, so main A with deputy B gives [B, A, ...].
     */
    @Override
    public void call(String key, int position, boolean isCollect, InvoiceData o) {
        if (key.equals("select")) {
            if (isCollect) {
                List<InvoiceData> addList = new ArrayList<>();
                addList.add(o);
                //副票的处理
                for (InvoiceData vo : mFragment.getCurrentAdapterList()) {
                    //找到被操作的集合中主票信息 找出他对应的副票
                    if (vo.getMainDeputyTag() == 2 && vo.getRelationInvoiceId().equals(String.valueOf(o.getId()))) {
                        addList.add(vo);
                    }
                }
                for (InvoiceData addItem : addList) {
                    boolean isExists = false;
                    for (InvoiceData item : cardbagDataList) {
                        if (addItem.getId() == item.getId()) {
                            isExists = true;
                            break;
                        }
                    }
                    if (!isExists) {
                        cardbagDataList.add(0, addItem);
                    }
                }
                handleCountAndMoney();
                handleAddView();
            } else {
                // Unselecting removes the invoice and its deputies from the selection only;
                // passing false leaves the row in the child list.
                List<InvoiceData> moveList = new ArrayList<>();
                moveList.add(o);
                removeIte(moveList, false);
            }
        } else if (key.equals("delete")) {
            boolean isShowDialog = true;
            // After the user confirms, the presenter deletes just this invoice; the result comes
            // back through deleteRefreshList.
            CardbagSureDialogUtil.showMsgDialog(getActivity(), getActivity().getString(R.string.card_delete_up_file_info), isShowDialog, true, result -> {
                List<InvoiceData> moveList = new ArrayList<>();
                moveList.add(o);
                mPresenter.deleteInvoice(moveList);
            });
        } else if (key.equals("edit")) {
            List<InvoiceData> moveList = new ArrayList<>();
            moveList.add(o);
            // "edit" opens the move dialog for this one invoice, with the default package
            // preselected.
            initPopupWindow(moveList, CardbagCommonType.getDefaultPackageID());
        } else if (key.equals("itemRoot")) {
        }
    }

    @Override
    public void call(Object object) {
        // A Boolean comes from the child's select-all toggle; any other object is handled as a tip
        // result.
        if (object instanceof Boolean) {
            checkSelectAll((Boolean) object);
        } else {
            refreshTips(object);
        }
    }

    /**
     * A newly created package is reported through the "actionCreateCardbagBack" broadcast, which
     * RefreshBroadReceiver turns into a package refetch.
     */
    private void createPackage(){
        CardbagCreateUtil.onCreateCardbag(getActivity(),null,null,null,null,null,false);
    }

    @Override
    public void onCall(String key, long id, List<InvoiceData> moveList) {
        // "new" starts package creation. "package" moves moveList, or the whole selection when
        // moveList is null, and an id of -1 is sent as mDefaultPackageId. With a null moveList and
        // an empty selection, nothing is sent.
        if (key.equals("new")) {
            createPackage();
        } else if (key.equals("package")) {
            //移动到卡包(id=-1 时移动到默认卡包)
            if (moveList != null) {
                if (id == -1) {
                    mPresenter.moveInvoiceToPackage(moveList, mDefaultPackageId);
                } else {
                    mPresenter.moveInvoiceToPackage(moveList, id);
                }
            } else {
                //移动所有已选的数据
                if (!ListUtils.isEmpty(cardbagDataList)) {
                    if (id == -1) {
                        mPresenter.moveInvoiceToPackage(cardbagDataList, mDefaultPackageId);
                    } else {
                        mPresenter.moveInvoiceToPackage(cardbagDataList, id);
                    }
                }
            }
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action reloads the list, but returning true consumes every editor
        // action, search or not.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshCurrentFragment();
        }
        return true;
    }


    /**
     * The child reloads its own data, which includes any search key.
     */
    protected void refreshCurrentFragment() {
        mFragment.refreshData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so each registration has a matching
        // unregister.
        registerReceiver();
    }


    /**
     * 注册广播接收器
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("actionCreateCardbagBack");
        refreshReceiver = new RefreshBroadReceiver();
        getActivity().registerReceiver(refreshReceiver, filter);
    }


    public class RefreshBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //新建卡包后 重新拉取 数据
            String action = intent.getAction();
            // The "data" extra is parsed as the new package. Refetching with its id preselects it,
            // and the null move list leaves the dialog's earlier move list in place.
            if ("actionCreateCardbagBack".equals(action)) {
                String resultJson = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(resultJson)) {
                    CardbagData cardbagData = new Gson().fromJson(resultJson, CardbagData.class);
                    if (cardbagData != null) {
                        //重新调接口 拉取
                        mPresenter.getAllPackageData(cardbagData.getId(),null);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only pending list refreshes are removed here; clearing handler makes refreshTips skip
        // scheduling any new messages.
        handler.removeMessages(MESSAGE_WHAT_REFRESH_List);
        handler = null;
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Gathers the ids of each given invoice plus any deputies found in the current child list. For
     * example, main A with deputy B gives [A, B]. Every selected entry with one of those ids is
     * removed. When isUpdateUi is true, the rows also leave the child list. The count, total and
     * panel are redrawn afterwards.
     */
    private void removeIte(List<InvoiceData> moveList, boolean isUpdateUi) {
        List<Long> idList = new ArrayList<>();
        for (InvoiceData invoiceData : moveList) {
            idList.add(invoiceData.getId());
            //副票的处理
            for (InvoiceData vo : mFragment.getCurrentAdapterList()) {
                //找到被操作的集合中主票信息 找出他对应的副票
                if (vo.getMainDeputyTag() == 2 && vo.getRelationInvoiceId().equals(String.valueOf(invoiceData.getId()))) {
                    idList.add(vo.getId());
                }
            }
        }
        Iterator<InvoiceData> iterator = cardbagDataList.iterator();
        while (iterator.hasNext()) {
            InvoiceData item = iterator.next();
            for (Long id : idList) {
                if (item.getId() == id) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (isUpdateUi) {
            mFragment.removeDataById(idList);
        }
        handleCountAndMoney();
        handleAddView();
    }


    /**
     * A blank total counts as "0.00", and an unparsable one counts as 0 after logging. So the
     * totals "10.10", "" and "abc" add up to 10.1. An empty selection greys out and disables all
     * three action buttons; any selection enables them in blue.
     */
    private void handleCountAndMoney() {
        if (!ListUtils.isEmpty(cardbagDataList)) {
            double totalMoney = 0;
            double money;
            for (InvoiceData invoiceData : cardbagDataList) {
                try {
                    money = Double.parseDouble(TextUtils.isEmpty(invoiceData.getTotal()) ? "0.00" : invoiceData.getTotal());
                } catch (NumberFormatException e) {
                    money = 0.00;
                    e.printStackTrace();
                }
                totalMoney = calculateFloat(totalMoney, money);
            }

            tvSelectNum.setText(getNumStr(cardbagDataList.size() + getActivity().getString(R.string.card_default_add_unit)));
            tvTotal.setText(getMoneyStr(totalMoney));
        } else {
            tvSelectNum.setText(getNumStr("0" + getActivity().getString(R.string.card_default_add_unit)));
            tvTotal.setText(getMoneyStr(0));
        }
        if (ListUtils.isEmpty(cardbagDataList)) {
            btnOneClick.setTextColor(Color.parseColor("#999999"));
            btnOneClick.setBackgroundResource(R.drawable.card_btn_radius_gray_20_null);
            btnOneClick.setEnabled(false);
            btnSure.setTextColor(Color.parseColor("#999999"));
            btnSure.setBackgroundResource(R.drawable.card_btn_radius_gray_20_null);
            btnSure.setEnabled(false);
            btnAdd.setTextColor(Color.parseColor("#999999"));
            btnAdd.setBackgroundResource(R.drawable.card_btn_radius_gray_20_null);
            btnAdd.setEnabled(false);
        } else {
            btnOneClick.setBackgroundResource(R.drawable.card_btn_radius_blue_null);
            btnOneClick.setTextColor(Color.parseColor("#297FFB"));
            btnOneClick.setEnabled(true);
            btnSure.setBackgroundResource(R.drawable.card_bg_default_add_blue);
            btnSure.setTextColor(Color.parseColor("#ffffff"));
            btnSure.setEnabled(true);
            btnAdd.setBackgroundResource(R.drawable.card_bg_default_add_blue);
            btnAdd.setTextColor(Color.parseColor("#ffffff"));
            btnAdd.setEnabled(true);
        }
    }

    /**
     * 给llMoreRootView 添加已选发票信息
     */
    private void handleAddView() {
        // The rows are rebuilt from scratch on each call, each tagged with its invoice id. Deputy
        // rows hide the delete button, so a deputy leaves only with its main ticket, through
        // removeIte. A row's delete removes the selection entry only, not the list row. When the
        // selection is empty, the panel is collapsed and cleared. In every case the child is then
        // told to redraw its checked state.
        if (!ListUtils.isEmpty(cardbagDataList)) {
            llMoreRootView.removeAllViews();
            for (InvoiceData invoiceData : cardbagDataList) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.item_cardbag_default_more, null);
                v.setTag(invoiceData.getId());
                TextView tvName = (TextView) v.findViewById(R.id.tv_cardbag_default_item_more_name);
                TextView tvMoney = (TextView) v.findViewById(R.id.tv_tv_cardbag_default_item_more_money);
                TextView tvDate = (TextView) v.findViewById(R.id.tv_tv_cardbag_default_item_more_date);

                tvDate.setText(invoiceData.getCreateDateDisplay());
                tvName.setText(invoiceData.getModelName());
                tvMoney.setText(String.valueOf(invoiceData.getTotal()));
                if (invoiceData.getMainDeputyTag() == 2) {
                    //副票
                    v.findViewById(R.id.bt_item_default_more_delete).setVisibility(View.GONE);
                } else {
                    //主票
                    v.findViewById(R.id.bt_item_default_more_delete).setVisibility(View.VISIBLE);
                }
                v.findViewById(R.id.bt_item_default_more_delete).setOnClickListener(view -> {
                    List<InvoiceData> cardbagDataList = new ArrayList<>();
                    cardbagDataList.add(invoiceData);
                    removeIte(cardbagDataList, false);
                });
                llMoreRootView.addView(v);
            }
        } else {
            handleShowAddView(true);
            llMoreRootView.removeAllViews();
        }

        llMoreRootView.invalidate();
        mFragment.notifyData();
    }

    /**
     * The chosen source starts a picker under request code 1111 (camera), 2222 (album, passing 9)
     * or 3333 (file); onActivityResult handles each code.
     */
    private void initSelectPopupWindow() {
        SelectCardbagItemDialog dialog = new SelectCardbagItemDialog(getActivity());
        dialog.setOnSelectCardbagItemDialogClick(selectId -> {
            if (selectId == R.id.ll_cardbag_package_select_camera) {
                CardSelectUtil.openCamera(this, getActivity(), 1111);
            } else if (selectId == R.id.ll_cardbag_package_select_photo) {
                CardSelectUtil.openAlubm(this, getActivity(), 9, 2222);
            } else if (selectId == R.id.ll_cardbag_package_select_file) {
                CardSelectUtil.openFile(this, getActivity(), 3333);
            }
        });
        dialog.show();
    }

    /**
     * When isShowMore is true, the panel is hidden and the arrow is set to 0 degrees; when false,
     * it is shown at 180 degrees. The flag then flips, so each click toggles. An empty selection
     * always forces the hidden state first.
     */
    private void handleShowAddView(boolean isFirst) {
        if (ListUtils.isEmpty(cardbagDataList)) {
            isShowMore = true;
        }
        if (isShowMore) {
            scrollView.setVisibility(View.GONE);
            rootView.findViewById(R.id.view_card_default_bg).setVisibility(View.GONE);
            ivArrow.setRotation(0);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_card_default_bg).setVisibility(View.VISIBLE);
            ivArrow.setRotation(180);
        }
        isShowMore = !isShowMore;
    }

    /**
     * Select-all adds every row of the current list that is not already selected, inserting at
     * index 0. Unselecting clears the whole selection, including invoices picked under other tabs.
     */
    private void checkSelectAll(boolean isCheckAll) {
        if (isCheckAll) {
            for (InvoiceData invoiceData : mFragment.getCurrentAdapterList()) {
                boolean isExists = false;
                for (InvoiceData item : cardbagDataList) {
                    if (invoiceData.getId() == item.getId()) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    cardbagDataList.add(0, invoiceData);
                }
            }
        } else {
            cardbagDataList.clear();
        }

        handleCountAndMoney();
        handleAddView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: a single path, with the type taken as the text after the last dot, e.g.
        // "a/b.jpg" gives "jpg". The file is uploaded into the default package.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            List<LocalFileData> list = new ArrayList<>();
            String resultPath = data.getStringExtra("path");
            String type = resultPath.substring(resultPath.lastIndexOf(".") + 1);
            LocalFileData fileData = new LocalFileData();
            fileData.setFilePath(resultPath);
            fileData.setType(type);
            list.add(fileData);
            LocalFileInfo localFileInfo = new LocalFileInfo();
            localFileInfo.setList(list);
            CardbagInitFileActivity.openActivity(this, new Gson().toJson(localFileInfo), CardbagCommonType.getDefaultPackageID() + "", getActivity().getString(R.string.card_default_bag), 1, false, -1);
        } else if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            // Album result: every path is typed "png" whatever its extension, and nothing opens
            // when the list is empty.
            List<LocalFileData> list = new ArrayList<>();
            ArrayList<String> resultPath = data.getStringArrayListExtra("select_result");
            if (null != resultPath && resultPath.size() > 0) {
                for (int i = 0; i < resultPath.size(); i++) {
                    LocalFileData fileData = new LocalFileData();
                    fileData.setFilePath(resultPath.get(i));
                    fileData.setType("png");
                    list.add(fileData);
                }
                LocalFileInfo localFileInfo = new LocalFileInfo();
                localFileInfo.setList(list);
                CardbagInitFileActivity.openActivity(this, new Gson().toJson(localFileInfo), CardbagCommonType.getDefaultPackageID() + "", getActivity().getString(R.string.card_default_bag), 1, false, -1);
            }
        } else if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
            // File result: a JSON array of string maps. Entries with type "1" are local files,
            // with their own path, MD5 and extension. All other entries are collected files: their
            // path comes from fileID, through the picture helpers for picture types and the file
            // helper otherwise.
            String json = data.getStringExtra("data");
            Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            ArrayList<HashMap<String, String>> arrayList = new Gson().fromJson(json, type);
            if (null != arrayList && arrayList.size() > 0) {
                List<LocalFileData> list = new ArrayList<>();
                for (HashMap<String, String> item : arrayList) {
                    LocalFileData fileData = new LocalFileData();
                    if ("1".equals(item.get("type"))) {
                        String filePath = item.get("filePath");
                        fileData.setFilePath(filePath);
                        fileData.setMd5(Md5Utility.getFileMD5(filePath));
                        int startPos = filePath.lastIndexOf(".");
                        int iStart = startPos + 1;
                        // Skips a path that ends in a dot, e.g. "x/y." has length 4 and iStart 4.
                        // A path with no dot gives iStart 0 and keeps the whole path as its type.
                        if (iStart == filePath.length()) {
                            continue;
                        }
                        String type2 = filePath.substring(iStart);
                        fileData.setType(type2);
                        fileData.setCollect(false);
                    } else {
                        fileData.setFileId(item.get("fileID"));
                        fileData.setType(item.get("fileType"));
                        fileData.setFileName(item.get("fileName"));
                        fileData.setCollect(true);
                        String filePath;
                        if(CardbagFileUtil.isPicture(fileData.getType())){
                            filePath = CardbagShowFileUtils.getPicturePath(fileData.getFileId());
                            fileData.setSmallFilePath(CardbagShowFileUtils.getSmallPicturePath(fileData.getFileId()));
                        }else{
                            filePath = CardbagShowFileUtils.getCollectFilePath(fileData.getFileId(), fileData.getFileName());
                        }
                        fileData.setFilePath(filePath);
                        fileData.setMd5(Md5Utility.getFileMD5(filePath));
                    }
                    list.add(fileData);
                }
                // If every entry was skipped, the method returns without opening the upload
                // screen.
                if(list.size() == 0){
                    return;
                }
                LocalFileInfo localFileInfo = new LocalFileInfo();
                localFileInfo.setList(list);
                CardbagInitFileActivity.openActivity(this, new Gson().toJson(localFileInfo), CardbagCommonType.getDefaultPackageID() + "", getActivity().getString(R.string.card_default_bag), 1, false, -1);
            }
        }
    }

    /**
     * Returns no fake status holder and, below, no screenshot title.
     */
    @Override
    public LifecycleFragment.FakeStatusHolder getFakeStatus() {
        return null;
    }

    @Override
    public String getScreenShotPageTitle() {
        return null;
    }
}
