/*
 * Shows the invoices of one card package as a list grouped under sticky headers, with three status
 * tabs, a search box, and actions to add files, delete or move invoices and submit the package.
 * Each reload goes through requestService, which asks the presenter to search. The presenter
 * answers through refreshList, which fills invoiceDataList, the adapter and the tab counts, then
 * clears the isRequestService guard. A Handler hides the tip bar after a delay and runs delayed or
 * polling reloads. Between onResume and onStop the fragment is registered with the CardbagFileUtil
 * singleton, so upload and submit events can trigger a reload.
 */
package com.rentedex.cmp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.ListUtils;
import com.rentedex.cmp.common.view.sticky.CardDefaultDecoration;
import com.rentedex.cmp.common.view.sticky.CardDefaultListener;
import com.rentedex.cmp.m3_base.db.object.UpFileRealmObj;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.plugins.cardbag.CMPOcrCardPlugin;
import com.rentedex.cmp.plugins.file.ui.Md5Utility;
import com.rentedex.cmp.ui.CardbagDetailActivity;
import com.rentedex.cmp.ui.CardbagInitFileActivity;
import com.rentedex.cmp.ui.CardbagUpFileListActivity;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.utiles.CardSelectUtil;
import com.rentedex.cmp.utiles.CardbagCreateUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.cmp.view.CMPCardHomePullRefreshDefaultHandler;
import com.rentedex.cmp.view.CMPCardHomePullToRefreshView;
import com.rentedex.cpm.lib_cardbag.adapter.PackageCardbagAdapter;
import com.rentedex.cpm.lib_cardbag.bean.BaseRequestData;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceData;
import com.rentedex.cpm.lib_cardbag.bean.InvoiceInfo;
import com.rentedex.cpm.lib_cardbag.bean.LocalFileData;
import com.rentedex.cpm.lib_cardbag.bean.LocalFileInfo;
import com.rentedex.cpm.lib_cardbag.bean.PackageItemData;
import com.rentedex.cpm.lib_cardbag.bean.RequestPackageData;
import com.rentedex.cpm.lib_cardbag.contract.CardbagPackageContract;
import com.rentedex.cpm.lib_cardbag.dialog.AddCardbagItemDialog;
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil;
import com.rentedex.cpm.lib_cardbag.dialog.SelectCardbagItemDialog;
import com.rentedex.cpm.lib_cardbag.presenter.CardbagPackagePresenter;
import com.rentedex.cpm.lib_cardbag.util.CardbagFileUtil;
import com.rentedex.cpm.lib_cardbag.util.CardbagShowFileUtils;
import com.rentedex.cpm.lib_cardbag.widget.CardNiceViewPagerIndicator;
import com.rentedex.cpm.lib_cardbag.widget.CardSlideRecyclerView;
import com.rentedex.rongyun.entity.TabData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardbagPackageFragment extends MVPBaseFragment<CardbagPackageContract.View, CardbagPackagePresenter> implements View.OnClickListener, CardbagPackageContract.View, PackageCardbagAdapter.ClickCall, AddCardbagItemDialog.AddCardbagItemDialogCall, TextView.OnEditorActionListener, CardbagFileUtil.UploadCall {

    private View rootView;
    private CardSlideRecyclerView recyclerView;
    private CardNiceViewPagerIndicator newTabView;
    private CMPCardHomePullToRefreshView cmpRefreshLayout;

    private PackageCardbagAdapter adapter;
    private TextView vTips;

    /**
     * Id of the package being shown, read from the "id" extra with a default of 0. It is used for
     * searching, commit, moves, the upload list and the init-file screen, and it is compared with
     * the cardbag ID of submitted files.
     */
    private long rPackageId;
    private String packageName;
    private View llDefaultSearchHintView;

    private String searchKey;

    /**
     * formId and templateId default to -1 when their extras are missing. Both go into the
     * CardbagData sent on commit and into the JSON handed to the web page after a successful
     * commit.
     */
    private long formId;
    private long templateId;
    /**
     * When false, initData hides the top bar and makes one layout invisible. The flag is also
     * passed to the adapter and to the detail screen.
     */
    private boolean isCanEdit = false;

    /**
     * Request code handed to CardbagInitFileActivity whenever picked files are forwarded there.
     */
    private final int REQUEST_INIT_FILE_CODE = 234;

    private String summaryId;
    private TextView tvTitle;
    private EditText edtSearchView;
    /**
     * Cached list of all packages for the move dialog. It stays null until the presenter answers
     * getAllPackageData through refreshPackageList, and initPopupWindow fetches it on first use.
     */
    private List<PackageItemData.PackageItem> packageItemList;
    /**
     * Created lazily by initPopupWindow and reused afterwards; only its move list, data and
     * checked package change between showings.
     */
    private AddCardbagItemDialog dialog;
    private View noDataView;
    /**
     * A value of 2 sends a successful commit to CMPOcrCardPlugin. Any other value opens the web
     * page instead.
     */
    private int fromType;
    /**
     * Set when a search is sent and cleared only at the end of refreshList, so pull-to-refresh,
     * resume and handler reloads cannot overlap while a search is pending.
     */
    private boolean isRequestService;

    /**
     * The handler's switch uses the literals 0, 1 and 2, which match these three codes.
     */
    private final int MESSAGE_WHAT_REFRESH_TIP = 0;
    private final int MESSAGE_WHAT_REFRESH_REALM = 1;
    private final int MESSAGE_WHAT_REFRESH_SERVICE = 2;
    /**
     * Records whether this fragment is registered with CardbagFileUtil, so repeated onResume calls
     * register it only once and onStop removes it only when it was added.
     */
    private boolean isAddCall;
    /**
     * Full, unfiltered result of the last search. Tab 0 shows it directly, the other tabs filter
     * it into curList, and the detail screen receives it whole.
     */
    ArrayList<InvoiceData> invoiceDataList;
    CardDefaultDecoration decoration;

    /**
     * Added to checkNumber to give the number shown on the upload badge.
     */
    private int upNumber = 0;
    /**
     * Count taken from the tips' extra info (getUnDistinguishCount) each time tips carrying that
     * info arrive.
     */
    private int checkNumber;

    private TextView tvDeleteNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_cardbag_package,container,false);
        recyclerView = rootView.findViewById(R.id.rv_cardbag_list);
        newTabView = rootView.findViewById(R.id.tab_cardbag_home_my);
        llDefaultSearchHintView = rootView.findViewById(R.id.ll_cardbag_default_package_hint);
        edtSearchView = rootView.findViewById(R.id.edt_cardbag_package_search);
        cmpRefreshLayout = rootView.findViewById(R.id.srl_cardbag_package_list);
        vTips = rootView.findViewById(R.id.iv_fragment_cardbag_package_upload_tips);
        tvTitle = rootView.findViewById(R.id.tv_cardbag_package_title);
        tvDeleteNotice = rootView.findViewById(R.id.tv_package_delete_notice);
        noDataView = rootView.findViewById(R.id.rl_cardbag_package_empty);
        edtSearchView.setOnEditorActionListener(this);
        recyclerView.setTouchPtrFrameLayout(cmpRefreshLayout);
        // initData must run after the views are looked up, because it configures tvTitle,
        // recyclerView and newTabView. It also creates the handler and adapter that the listeners
        // rely on.
        initData();
        setListener();
        return rootView;
    }

    /**
     * Typing in the search box only stores searchKey. The search itself runs on the keyboard
     * search action in onEditorAction, or on pull-to-refresh.
     */
    private void setListener() {
        rootView.findViewById(R.id.iv_fragment_cardbag_package_back).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cardbag_package_add).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cardbag_package_commit).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cardbag_package_tips_delete).setOnClickListener(this);
        rootView.findViewById(R.id.iv_fragment_cardbag_package_upload).setOnClickListener(this);

        cmpRefreshLayout.setCMPPullToRefreshHandler(new CMPCardHomePullRefreshDefaultHandler() {
            @Override
            public void onRefresh(CMPCardHomePullToRefreshView view) {
                requestService();
            }
        });
        edtSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box restores the hint and reloads with a null key. A non-empty
                // value is only stored, and the next requestService from any source uses it.
                if (s.length() == 0) {
                    llDefaultSearchHintView.setVisibility(View.VISIBLE);
                    searchKey = null;
                    requestService();
                } else {
                    llDefaultSearchHintView.setVisibility(View.GONE);
                    searchKey = s.toString();
                }
            }
        });
    }

    /**
     * Reads the launch extras. Missing longs fall back to 0 for the id and -1 for the form and
     * template; missing edit falls back to false and fromType to 0.
     */
    private void initData() {
        packageName = getIntent().getStringExtra("title");
        rPackageId = getIntent().getLongExtra("id", 0);
        formId = getIntent().getLongExtra("formId", -1);
        templateId = getIntent().getLongExtra("templateId", -1);
        isCanEdit = getIntent().getBooleanExtra("edit", false);
        fromType = getIntent().getIntExtra("fromType", 0);
        summaryId = getIntent().getStringExtra("summaryId");

        tvTitle.setText(packageName);
        // The no-argument Handler binds to the looper of the thread running onCreateView, so
        // delayed messages run on the UI thread. Code 0 hides the tip bar, while codes 1 and 2
        // both trigger a reload.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.GONE);
                        break;
                    case 1:
                    case 2:
                        requestService();
                        break;
                    default:
                        break;
                }
            }
        };
        // addSticky only stores a listener that reads the adapter field when it is called, so it
        // just needs the adapter to exist before the list starts drawing.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PackageCardbagAdapter(getActivity(),this);
        adapter.setEdit(isCanEdit);
        addSticky();
        recyclerView.setAdapter(adapter);
        // In read-only mode the editing controls are removed from view, which matches
        // adapter.setEdit(false) above.
        if (!isCanEdit){
            rootView.findViewById(R.id.ll_ll_cardbag_package_top).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_card_package_).setVisibility(View.INVISIBLE);
        }

        newTabView.setIndicatorLengthType(CardNiceViewPagerIndicator.IndicatorType.EQUAL_TEXT)
                .setIndicatorShapeType(CardNiceViewPagerIndicator.IndicatorShape.LINEAR);
        newTabView.setTouchPtrFrameLayout(cmpRefreshLayout);

        newTabView.setIndicatorColor(Color.parseColor("#99297FFB"));
        newTabView.setIndicatorHeight(14);

        // The first labels carry no counts; refreshList replaces them with labelled counts. The
        // order of tabList fixes the positions 0, 1 and 2 that the tab callback filters on.
        tabDataFinished = new TabData();
        tabDataInProgress = new TabData();
        tabDataAll = new TabData();
        tabDataAll.setTemplateName("全部");
        tabDataInProgress.setTemplateName("报销中");
        tabDataFinished.setTemplateName("已报销");
        tabList.clear();
        tabList.add(tabDataAll);
        tabList.add(tabDataInProgress);
        tabList.add(tabDataFinished);
        newTabView.setUpViewPager( tabList);

        // One reusable list for the filtered tabs; it is cleared and refilled on every tab click.
        curList = new ArrayList<>();
        newTabView.setCallback(new CardNiceViewPagerIndicator.OnClickCallback() {
            @Override
            public void call(int position, TabData data) {
                // Tab 0 shows the full list, which may still be null before the first load. Tab 1
                // keeps status 2 and tab 2 keeps status 3. For statuses [2,3,2,1], tab 1 gets two
                // items and tab 2 gets one, while the status-1 item appears only under tab 0.
                if (position == 0){
                    adapter.setDataList(invoiceDataList);
                }else if (invoiceDataList != null){
                    curList.clear();
                    for (InvoiceData invoiceData:invoiceDataList){
                        if (position == 1 ){
                            if (invoiceData.getStatus() == 2){
                                curList.add(invoiceData);
                            }
                        }else if (position == 2 ){
                            if (invoiceData.getStatus() == 3){
                                curList.add(invoiceData);
                            }
                        }
                    }

                    adapter.setDataList(curList);
                }
                // Runs for every tab click, including the case where invoiceDataList is still null
                // and the adapter keeps its old data.
                adapter.notifyDataSetChanged();

            }
        });
    }
    private TabData tabDataAll;
    private TabData tabDataFinished;
    private TabData tabDataInProgress;

    private List<TabData> tabList = new ArrayList<>();
    private Handler handler;

    @Override
    protected CardbagPackagePresenter createPresenter() {
        return new CardbagPackagePresenter();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_fragment_cardbag_package_back){
            getActivity().finish();
        }else if(v.getId() == R.id.ll_cardbag_package_commit){
            // The commit sends the package, template, form and summary ids to the presenter, which
            // reports back through oneClickReimbursementCall.
            CardbagData cardbagData = new CardbagData();
            cardbagData.setId(rPackageId);
            cardbagData.setTemplateId(templateId);
            cardbagData.setFormId(formId);
            cardbagData.setSummaryId(summaryId);
            mPresenter.oneClickReimbursement(getActivity(),cardbagData);
        }else if(v.getId() == R.id.ll_cardbag_package_add){
            initSelectPopupWindow();
        }else if(v.getId() == R.id.ll_cardbag_package_tips_delete){
            rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.GONE);
        }else if (v.getId() == R.id.iv_fragment_cardbag_package_upload) {
            // Opens the upload list for this package; the id is sent as a string.
            CardbagUpFileListActivity.openActivity(getActivity(), String.valueOf(rPackageId), false, -1, -1, 1);
        }
    }

    @Override
    public void call(String type,final int position) {
        switch (type){
            case "delete":
                // Items whose mainDeputyTag is 1 get a different confirmation message from all
                // other items.
                int titleResId = R.string.card_delete_up_file_info_;
                if (adapter.getDataByPostion(position).getMainDeputyTag() == 1) {
                    titleResId = R.string.card_delete_up_file_info;
                }
                String title = getActivity().getString(titleResId);

                CardbagSureDialogUtil.showMsgDialog(getActivity(), title, true, true, new CardbagSureDialogUtil.SureDialogCallback() {
                    @Override
                    public void sureCallback(boolean isSure) {
                        if(null != mPresenter){
                            // The id is looked up again when the dialog is confirmed, using the
                            // position captured when the dialog was shown. The presenter answers
                            // through deleteRefresh with this id.
                            mPresenter.deleteInvoiceById(String.valueOf(adapter.getDataByPostion(position).getId()));
                        }
                    }

                });

                break;
            case "move":
                if(null != adapter){
                    List<InvoiceData> list = new ArrayList<>();
                    // Moving wraps the single chosen invoice in a list. initPopupWindow may first
                    // have to load the package list before it can show the dialog.
                    list.add(adapter.getDataByPostion(position));
                    initPopupWindow(list,rPackageId);
                }
                break;
            case "itemRoot":
                // The detail screen receives the package id, the chosen invoice id, the edit flag
                // and the full unfiltered invoice list.
                Intent intent = new Intent(getContext(), CardbagDetailActivity.class);
                intent.putExtra("rPackageId",rPackageId);
                intent.putExtra("invoiceId",adapter.getDataByPostion(position).getId());
                intent.putExtra("edit",isCanEdit);
                intent.putExtra("listData",invoiceDataList);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The request codes passed here (1111 camera, 2222 album, 3333 file) are the same ones
     * onActivityResult switches on.
     */
    private void initSelectPopupWindow() {
        SelectCardbagItemDialog dialog = new SelectCardbagItemDialog(getActivity());
        dialog.setOnSelectCardbagItemDialogClick(new SelectCardbagItemDialog.OnSelectCardbagItemDialogClick() {
            @Override
            public void clickItem(int clickId) {
                if(clickId == R.id.ll_cardbag_package_select_camera){
                   CardSelectUtil.openCamera(CardbagPackageFragment.this,getActivity(),1111);
                }else if(clickId == R.id.ll_cardbag_package_select_photo){
                    CardSelectUtil.openAlubm(CardbagPackageFragment.this,getActivity(),9,2222);
                }else if(clickId == R.id.ll_cardbag_package_select_file){
                    CardSelectUtil.openFile(CardbagPackageFragment.this,getActivity(),3333);
                }
            }
        });
        dialog.show();
    }

    /**
     * Works in two passes. While packageItemList is null, it only asks the presenter, whose
     * refreshPackageList stores the result and calls this method again with the same list and
     * package id. Only the second pass builds or updates the dialog.
     */
    private void initPopupWindow(List<InvoiceData> list, long packageId) {
        if(null == packageItemList){
            mPresenter.getAllPackageData(packageId,list);
        }else {
            if(null == dialog){
                int height = DisplayUtil.getScreenHeight(getActivity());
                // The dialog height is 7/10 of the screen height in integer arithmetic; for
                // example, 2000 px gives 1400.
                dialog = new AddCardbagItemDialog(getActivity(),height * 7 / 10);
                dialog.setCurrentPackageid(rPackageId);
                dialog.setAddCardbagItemDialogCall(this);
            }
            if(list != null){
                dialog.setMoveList(list);
            }
            dialog.setDataList(packageItemList);
            dialog.setDefaultChecked(packageId);
            // Checking isShowing keeps a dialog that is already on screen from being shown again;
            // it is only refreshed with the new data.
            if (!dialog.isShowing()){
                dialog.show();
            }
        }
    }

    /**
     * Each picker result becomes a LocalFileInfo, which is serialised with Gson and passed to
     * CardbagInitFileActivity along with the package id as a string and the package name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1111:
                if (resultCode == Activity.RESULT_OK) {
                    List<LocalFileData> imgList = new ArrayList<>();
                    String path = data.getStringExtra("path");
                    // The file type is the text after the last dot, so "/x/img.jpg" gives "jpg".
                    // With no dot, lastIndexOf returns -1 and the whole path becomes the type.
                    String fileType = path.substring(path.lastIndexOf(".") + 1);
                    LocalFileData fileData = new LocalFileData();
                    fileData.setFilePath(path);
                    fileData.setType(fileType);
                    imgList.add(fileData);
                    LocalFileInfo localFileInfo = new LocalFileInfo();
                    localFileInfo.setList(imgList);
                    CardbagInitFileActivity.openActivity(this,new Gson().toJson(localFileInfo),rPackageId + "",packageName,1,false,REQUEST_INIT_FILE_CODE);
                }
                break;
            case 2222:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> imagesP = data.getStringArrayListExtra("select_result");
                    if(null != imagesP && imagesP.size() > 0){
                        List<LocalFileData> imgList = new ArrayList<>();
                        for (int i = 0; i < imagesP.size(); i++) {
                            LocalFileData fileData = new LocalFileData();
                            fileData.setFilePath(imagesP.get(i));
                            // Every album pick is typed "png", whatever its real extension is.
                            fileData.setType("png");
                            imgList.add(fileData);
                        }
                        LocalFileInfo localFileInfo = new LocalFileInfo();
                        localFileInfo.setList(imgList);
                        CardbagInitFileActivity.openActivity(this,new Gson().toJson(localFileInfo),rPackageId + "",packageName,1,false,REQUEST_INIT_FILE_CODE);
                    }
                }
                break;
            case 3333:
                if (resultCode == Activity.RESULT_OK) {
                    String resultData = data.getStringExtra("data");
                    // A TypeToken keeps the generic element type, so Gson can build a list of
                    // string maps instead of raw objects.
                    Type type = new TypeToken<ArrayList<HashMap<String,String>>>(){}.getType();
                    ArrayList<HashMap<String,String>> extendList = new Gson().fromJson(resultData, type);
                    if(null != extendList && extendList.size() > 0){
                        List<LocalFileData> fileList = new ArrayList<>();
                        for(HashMap<String,String> item : extendList){
                            LocalFileData data1 = new LocalFileData();
                            // Entries with type "1" use their own file path and are marked as not
                            // collected. All other entries are resolved from a file id and marked
                            // as collected.
                            if("1".equals(item.get("type"))){
                                String filePath = item.get("filePath");
                                data1.setFilePath(filePath);
                                data1.setMd5(Md5Utility.getFileMD5(filePath));
                                // A path ending in a dot, such as "report.", gives startIndex
                                // equal to the length, so the entry is skipped before it is added.
                                // A path with no dot gives startIndex 0.
                                int startIndex = filePath.lastIndexOf(".") + 1;
                                if (startIndex == filePath.length()){
                                    continue;
                                }
                                String fileType = filePath.substring(startIndex);
                                data1.setType(fileType);
                                data1.setCollect(false);
                            }else{
                                data1.setFileId(item.get("fileID"));
                                data1.setType(item.get("fileType"));
                                data1.setFileName(item.get("fileName"));
                                data1.setCollect(true);
                                String filePath;
                                // Pictures get both a full-size path and a small-size path from
                                // the file id. Other files get a path built from the id and the
                                // file name. The MD5 is then taken of whichever path was chosen.
                                if (CardbagFileUtil.isPicture(data1.getType())) {
                                    filePath = CardbagShowFileUtils.getPicturePath(data1.getFileId());
                                    data1.setSmallFilePath(CardbagShowFileUtils.getSmallPicturePath(data1.getFileId()));
                                } else {
                                    filePath = CardbagShowFileUtils.getCollectFilePath(data1.getFileId(), data1.getFileName());
                                }
                                data1.setFilePath(filePath);
                                data1.setMd5(Md5Utility.getFileMD5(filePath));
                            }
                            fileList.add(data1);
                        }
                        // If every entry was skipped, nothing is opened.
                        if(fileList.size() == 0) {
                            return;
                        }
                        LocalFileInfo localFileInfo = new LocalFileInfo();
                        localFileInfo.setList(fileList);
                        CardbagInitFileActivity.openActivity(this, new Gson().toJson(localFileInfo), rPackageId + "", packageName, 1, false, REQUEST_INIT_FILE_CODE);
                    }
                }
                break;
        }
    }

    @Override
    public void refreshTips(Object data) {
        if(null == data){
            handler.sendEmptyMessage(MESSAGE_WHAT_REFRESH_REALM);
        }else{
            if(data instanceof RequestPackageData.Tips){
                RequestPackageData.Tips tips = (RequestPackageData.Tips)data;
                if(tips.getCode() != 0){
                    rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.VISIBLE);
                    tvDeleteNotice.setVisibility(View.VISIBLE);
                    tvDeleteNotice.setText(tips.getMessage());
                    if(null != handler){
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_TIP,5000);
                    }
                }else {
                    rootView.findViewById(R.id.ll_cardbag_package_tips_item).setVisibility(View.GONE);
                    tvDeleteNotice.setVisibility(View.GONE);
                }
                if(tips.getExtraInfo() != null){
                    // checkNumber changes only when extra info is present; otherwise the previous
                    // count stays on the badge.
                    checkNumber = tips.getExtraInfo().getUnDistinguishCount();
                }
                refreshTipsNumber();
                if(tips.getPolling() != 0){
                    if(null != handler){
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_REFRESH_SERVICE,10000);
                    }
                }
            }
        }
    }

    /**
     * Shows the sum of the two counters, or hides the badge when the sum is zero or less. For
     * example, upNumber 0 and checkNumber 3 shows "3".
     */
    public void refreshTipsNumber() {
        if (upNumber + checkNumber > 0) {
            vTips.setVisibility(View.VISIBLE);
            vTips.setText(String.valueOf(upNumber + checkNumber));
        }else {
            vTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteRefresh(Object data, String deleteId) {
        if(data instanceof BaseRequestData){
            BaseRequestData requestData = (BaseRequestData)data;
            if(requestData.isData()){
                if(TextUtils.isEmpty(deleteId)){
                    requestService();
                }else{
                    if(null != adapter){
                        adapter.removeData(deleteId);
                    }
                }
            }else{
                if(!TextUtils.isEmpty(requestData.getMessage())){
                    ToastUtils.showTopToast(getActivity(),requestData.getMessage());
                }
            }
        }

    }

    @Override
    public void oneClickReimbursementCall(boolean isSuccess,CardbagData data) {
        if(!isSuccess){
            return;
        }
        if (2 == fromType) {
            CMPOcrCardPlugin.oneClick(data);
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("templateId",String.valueOf(templateId));
                obj.put("formId", String.valueOf(formId));
                obj.put("id",String.valueOf(data.getId()));
                if (data.getStatus() != 3) {
                    obj.put("summaryId", data.getSummaryId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            StackPageInfo stackPageInfo = new StackPageInfo("http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html", obj.toString(), "", true, true, true);
            intent.putExtra("url", "http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html");
            intent.putExtra("useNativebanner", true);
            intent.putExtra("pageInfo", stackPageInfo);
            intent.setClass(getContext(), StackWebViewActivity.class);
            if(CMPIntentUtil.isUpdateUrl(intent)){
                AndroidKt.toast(getString(R.string.header_update_message,MAppManager.updateProcess));
                return;
            }
            startActivity(intent);
        }
        getActivity().finish();
    }

    @Override
    public void refreshPackageList(List<PackageItemData.PackageItem> packageItemData,long packageId,List<InvoiceData> list) {
        if(null != packageItemData){
            this.packageItemList = packageItemData;
        }
        initPopupWindow(list,packageId);
    }

    @Override
    public void refreshInvoiceList(List<InvoiceData> list) {
        refreshList(list);
    }

    @Override
    public void refreshList(List<InvoiceData> list) {
        cmpRefreshLayout.refreshComplete();
        if(ListUtils.isEmpty(list)){
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        if (invoiceDataList==null) {
            invoiceDataList = new ArrayList<>();
        }
        invoiceDataList.clear();

        if (list!=null) {
            invoiceDataList.addAll(list);
        }
        adapter.setDataList(invoiceDataList);
        adapter.notifyDataSetChanged();
        // The tab labels are rebuilt with counts only when a list arrived. For five invoices, two
        // with status 2 and one with status 3, the tabs read (5), (2) and (1).
        if(list!= null){
            int unFinishNumber = 0;
            int finishNumber =0;
            for (InvoiceData invoiceData:invoiceDataList){
                if (invoiceData.getStatus() == 2){
                    unFinishNumber ++;
                }else if (invoiceData.getStatus() == 3){
                    finishNumber++;
                }
            }
            tabDataAll.setTemplateName("全部(" + invoiceDataList.size()+")");
            tabDataInProgress.setTemplateName("报销中(" + unFinishNumber+")");
            tabDataFinished.setTemplateName("已报销(" + finishNumber+")");
            tabList.clear();
            tabList.add(tabDataAll);
            tabList.add(tabDataInProgress);
            tabList.add(tabDataFinished);
            newTabView.setUpViewPager( tabList);
        }
        // Clearing the guard here is what allows the next requestService call to reach the
        // presenter.
        isRequestService = false;


    }
    private List<InvoiceData> curList;
    /**
     * Starts package creation with every optional argument left null.
     */
    private void createPackage() {
        CardbagCreateUtil.onCreateCardbag(getActivity(), null, null, null, null, null, false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            searchKey = v.getText().toString();
            requestService();
        }
        return true;
    }

    @Override
    public void onCall(String type, long packageId,List<InvoiceData> list) {
        if(type.equals("new")){
            createPackage();
        }else if(type.equals("package")){
            if(null != list){
                mPresenter.moveInvoiceToPackage(list,packageId);
            }
        }
    }

    @Override
    public void uploadSuccess(boolean isSuceess, InvoiceInfo info) {
       refreshTips(null);
    }

    @Override
    public void uploadError(UpFileRealmObj o) {
    }

    @Override
    public void submitSuccess(boolean isSuceess, InvoiceInfo info) {
        if (isSuceess) {
           if (info.getCardbagID().equals("" + rPackageId)){
               refreshTips(null);
           }
        }
    }

    @Override
    public void refreshService(String cardbagID) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestService();
        if (!isAddCall) {
            isAddCall = true;
            CardbagFileUtil.getInstance().addCall(this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (isAddCall) {
            isAddCall = false;
            CardbagFileUtil.getInstance().removeCall(this);
        }
    }


    @Override
    public LifecycleFragment.FakeStatusHolder getFakeStatus() {
        return null;
    }

    @Override
    public String getScreenShotPageTitle() {
        return null;
    }

    @Override
    public void requestService() {
        if (!isRequestService) {
            isRequestService = true;
            mPresenter.searchInvoice(rPackageId, searchKey);
        }
    }

    @Override
    public void getSummaryIdCall(String summaryId) {
        //弹出表单页面
        CardbagCreateUtil.openFormPageBySummaryId(getActivity(),summaryId);
    }

    /**
     * Builds the sticky header decoration. Group names come from each invoice's groupTag, and
     * indexes outside the adapter's list fall back to -1 for the id and the position text for the
     * name.
     */
    private void addSticky() {
        decoration = CardDefaultDecoration.Builder
                .init(new CardDefaultListener() {
                    @Override
                    public long getItemId(int position) {
                        if (adapter != null) {
                            List<InvoiceData> datalist = adapter.getDataList();
                            if (!ListUtils.isEmpty(datalist) && datalist.size() > position) {
                                return datalist.get(position).getId();
                            }
                        }
                        return -1;
                    }

                    @Override
                    public boolean isRelateInvoice(int position) {
                        return false;
                    }

                    @Override
                    public View getGroupView(int position) {
                        // A new header view is inflated on each call. Its select-all row is
                        // hidden, and its text is the groupTag of the invoice at that position
                        // when one exists.
                        View view = getLayoutInflater().inflate(R.layout.item_decoration_card_bag, null);
                        view.setBackgroundColor(Color.parseColor("#f8f9fb"));
                        TextView de = view.findViewById(R.id.tv_item_card_bag_default_decoration);
                        view.findViewById(R.id.ll_item_select_all).setVisibility(View.GONE);
                        LinearLayout ll_root = view.findViewById(R.id.ll_item_select_all);
                        ll_root.setTag("123");
                        CheckBox tvTitle = view.findViewById(R.id.cb_item_card_bag_default_all);
                        tvTitle.setTag("456");
                        if (adapter != null) {
                            List<InvoiceData> datalist = adapter.getDataList();
                            if (!ListUtils.isEmpty(datalist) && datalist.size() > position) {
                                de.setText(datalist.get(position).getGroupTag());
                            }

                        }
                        return view;
                    }

                    @Override
                    public String getGroupName(int position) {
                        if (adapter != null) {
                            List<InvoiceData> datalist = adapter.getDataList();
                            if (!ListUtils.isEmpty(datalist) && datalist.size() > position) {
                                return String.valueOf(datalist.get(position).getGroupTag());
                            }

                        }
                        return String.valueOf(position);
                    }
                })
                .setGroupHeight(DensityUtil.dip2px(46))
                .setGroupBackground(Color.parseColor("#F8F9FB"))
                .setDivideColor(Color.parseColor("#F8F9FB"))
                .setDivideHeight(DensityUtil.dip2px(0))
                .setCacheEnable(true)
                .setHeaderCount(0)
                .build();
        decoration.setStatus(-2);
        recyclerView.addItemDecoration(decoration);
    }
}
