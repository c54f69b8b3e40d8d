/*
 * Manages the main screen's bottom tab bar and the fragment stacks behind each tab. Callers
 * register BarInfo entries with addFragmentInfo and addExpandFragmentInfo, set a TabSetting, then
 * build one tab view per entry; each built view records its icon, image, name and dot views in
 * parallel lists indexed by tab position. Selecting a tab takes the top fragment of that tab's
 * stack (keyed by position as a string, with expand tabs offset by the main tab count), shows it
 * in list_fragment and hides the previous page, which is tracked in curList. Pages pushed onto the
 * current stack slide in and are popped through remove callbacks. FragmentWeb instances leaving a
 * stack are reset and kept in a soft-reference pool for reuse.
 */
package com.rentedex.cmp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.UrlUtils;
import com.rentedex.cmp.common.view.TabLayout;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseRequestIdHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.entity.BarInfo;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.entity.TabSetting;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.M3OrientationControl;
import com.rentedex.cmp.m3_base.utils.ManifestUtile;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.plugins.signature.utile.PxToDipUtile;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.conversation.FragmentMsg;
import com.rentedex.cmp.ui.main.conversation.MessageActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentTabBar;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.ftagment.PopKJDialog;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.offlinecontacts.activity.ContactFragment;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.uc.AppContext;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.WebViewReady;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHelper {

    /**
     * Values matched against the appType field of an expand entry's app JSON in
     * setExpandTabSelected; the first two share the local package branch there.
     */
    private static final String C_sCMPAppManagerPlugin_AppType_Def = "default";
    private static final String C_sCMPAppManagerPlugin_AppType_H5 = "integration_local_h5";
    private static final String C_sCMPAppManagerPlugin_AppType_Native = "integration_native";
    private static final String C_sCMPAppManagerPlugin_AppType_Url = "integration_remote_url";

    /**
     * One back stack per tab, keyed by the tab position as a decimal string. Expand tabs use
     * position plus getBarSize(), so with 5 main tabs the expand tab at 0 uses key "5". The bottom
     * element (index 0) is the tab's root page and the top is what the tab shows.
     */
    private ConcurrentHashMap<String, Stack<LifecycleFragment>> listFragments = new ConcurrentHashMap<>();
    private final AppCompatActivity activity;
    private     TabSetting commonTabSetting;
    private FragmentManager mFragmentManager;
    /**
     * Fragment currently shown in list_fragment. Each transaction here hides or removes the
     * previous value before replacing it, and getStackOfCurList finds the active stack by identity
     * against it.
     */
    public LifecycleFragment curList;
    /**
     * Root kept by the most recent clearStack that preserved a bottom item; getStackOfCurList
     * falls back to it when curList is in no stack.
     */
    private LifecycleFragment fakeCurList;

    /**
     * Icon font applied to each tab's text icon; while it is null the view keeps the layout's
     * typeface.
     */
    private Typeface fontFace;

    /**
     * These view lists are indexed in the order tab views were built: main tabs first (0 to
     * getBarSize()-1), then expand tabs. setItemIcon and setDotVisibility index into them, so
     * views must be built in that order for list indexes to match positions.
     */
    private final List<TextView> mListIcon = new ArrayList<>();
    private final List<ImageView> mListImgIcon = new ArrayList<>();
    private final List<TextView> mListName = new ArrayList<>();
    private final List<TextView> mListDot = new ArrayList<>();
    /**
     * Main tab entries in display order; the index is the tab position and the stack key in
     * listFragments.
     */
    private final List<BarInfo> barInfos = new ArrayList<>();
    /**
     * Expand-area entries; their combined position is their index plus getBarSize().
     */
    private final List<BarInfo> expandBarInfos = new ArrayList<>();
    /**
     * Reset web fragments waiting for reuse. SoftReference lets the garbage collector reclaim them
     * under memory pressure, and cleared references are pruned whenever the pool is scanned.
     * FragmentTabBar entries are handed out only by getFragmentTabBarFromPool, other web fragments
     * only by getFragmentWebFromPool.
     */
    private ArrayList<SoftReference<FragmentWeb>> fragmentWebPool = new ArrayList<>();

    /**
     * 标签坐标
     */
    private int curPosition = -1;
    /**
     * 点击标签坐标
     */
    int curExpandPosition = 0;


    /**
     * Holds the host activity and the fragment manager used for every transaction; no tab data
     * exists until entries are added and setTabSetting is called.
     */
    public TabHelper(AppCompatActivity activity, FragmentManager mFragmentManager) {
        this.activity = activity;
        this.mFragmentManager = mFragmentManager;
    }

    /**
     * A null path leaves fontFace as it was. A file that cannot be loaded makes createFromFile
     * throw; the exception is printed and the previous font stays.
     */
    public void setTypeface(String iconPath) {
        if (iconPath==null){

        }else {
            try {
                fontFace = Typeface.createFromFile(iconPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The entry's position is the number of main entries added before it.
     */
    public void addFragmentInfo(BarInfo info) {
        barInfos.add(info);
    }

    public void addExpandFragmentInfo(BarInfo info) {
        expandBarInfos.add(info);
    }

    /**
     * Drops all entries and recorded tab views so the bar can be rebuilt. With clearListFragment
     * it also resets the selection to none and removes every fragment of every stack in one
     * transaction, pooling the web fragments. commitNowAllowingStateLoss applies the removal
     * synchronously, before listFragments is emptied.
     */
    public void clearAllData(boolean clearListFragment) {
        mListImgIcon.clear();
        mListIcon.clear();
        mListName.clear();
        mListDot.clear();
        barInfos.clear();
        expandBarInfos.clear();
        if (clearListFragment) {
            curPosition = -1;
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Stack<LifecycleFragment> stack : listFragments.values()) {
                for (LifecycleFragment fragment : stack) {
                    transaction.remove(fragment);
                    addWebFragmentToPool(fragment);
                }
            }
            transaction.commitNowAllowingStateLoss();
            listFragments.clear();
        }
    }

    /**
     * Empties a tab stack and pools each web fragment in it. With clearAll false the bottom item
     * is set aside first, so it is neither pooled nor lost. It is then pushed back and remembered
     * in fakeCurList; for example [root, A, B] ends as [root]. Null and empty stacks are ignored.
     * Only the stack is edited: fragments still added to the manager are not removed here.
     */
    public void clearStack(Stack<LifecycleFragment> stack, boolean clearAll) {
        if (stack == null) {
            return;
        }
        if (stack.size() > 0) {
            LifecycleFragment bottomItem = null;
            if (!clearAll) {
                // Index 0 is the bottom of a java.util.Stack, which holds the tab's root page.
                bottomItem = stack.get(0);
                stack.remove(0);
            }
            for (Fragment fragment : stack) {
                addWebFragmentToPool(fragment);
            }
            stack.clear();
            if (!clearAll && bottomItem != null) {
                stack.push(bottomItem);
                fakeCurList = bottomItem;
            }
        }
    }

    /**
     * Returns the top of the main tab's stack, or creates its root page on first use. Positions at
     * or beyond the main entry count give null. A new fragment is tagged with the position string
     * as its identity code and pushed onto a stack created on demand, so later calls return the
     * same instance until the stack is cleared.
     */
    public LifecycleFragment getTopItem(int position) {
        if (barInfos.size() > position) {
            BarInfo info = barInfos.get(position);
            LifecycleFragment fragment = null;
            if (listFragments.containsKey("" + position)) {
                Stack<LifecycleFragment> fragementStack = listFragments.get("" + position);
                if (fragementStack != null && fragementStack.size() > 0) {
                    return fragementStack.peek();
                }
            }
            // AppId 62 gets a ContactFragment unless versionCompare against V_7_0_SP3 returns
            // true. In that case the entry itself is rewritten to app 57 without the middle page
            // and served by a FragmentTabBar, and the rewrite stays in barInfos.
            if (info.getAppId().equals("62")) {
                if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
                    fragment = new ContactFragment();
                } else {
                    info.setAppId("57");
                    info.setLoadMidPage(false);
                    fragment = getFragmentTabBarFromPool(info);
                }
            } else if (info.getAppId().equals("55")) {
                fragment = FragmentMsg.newInstance(true);
            } else {
                fragment = getFragmentTabBarFromPool(info);
            }
            if (fragment != null) {
                fragment.setIdentityCode("" + position);
                if (!listFragments.containsKey(fragment.getIdentityCode())) {
                    listFragments.put(fragment.getIdentityCode(), new Stack<>());
                }
                Stack<LifecycleFragment> fragments = listFragments.get(fragment.getIdentityCode());
                if (fragments != null) {
                    fragments.push(fragment);
                }
                return fragment;
            }
        }
        return null;
    }

    /**
     * Same as getTopItem for expand entries, but the stack key and identity code add getBarSize():
     * with 4 main tabs, expand position 1 uses key "5". The offset is read at call time, so
     * changing the main entry count changes which stack an expand entry maps to.
     */
    public LifecycleFragment getExpandTopItem(int position) {
        if (expandBarInfos.size() > position) {
            BarInfo info = expandBarInfos.get(position);
            LifecycleFragment fragment = null;
            if (listFragments.containsKey("" + (position + barInfos.size()))) {
                Stack<LifecycleFragment> fragementStack = listFragments.get("" + (position + barInfos.size()));
                if (fragementStack != null && fragementStack.size() > 0) {
                    return fragementStack.peek();
                }
            }
            if (info.getAppId().equals("62")) {
                if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
                    fragment = new ContactFragment();
                } else {
                    info.setAppId("57");
                    info.setLoadMidPage(false);
                    fragment = getFragmentTabBarFromPool(info);
                }
            } else if (info.getAppId().equals("55")) {
                fragment = FragmentMsg.newInstance(true);
            } else {
                fragment = getFragmentTabBarFromPool(info);
            }
            if (fragment != null) {
                fragment.setIdentityCode("" + (position + barInfos.size()));
                if (!listFragments.containsKey(fragment.getIdentityCode())) {
                    listFragments.put(fragment.getIdentityCode(), new Stack<>());
                }
                Stack<LifecycleFragment> fragments = listFragments.get(fragment.getIdentityCode());
                if (fragments != null) {
                    fragments.push(fragment);
                }
                return fragment;
            }
        }
        return null;
    }

    /**
     * Bounds-checked lookup: positions out of range, including negative ones, give null instead of
     * throwing.
     */
    public BarInfo getItemBarInfo(int position) {
        if (position >= 0 && position < barInfos.size()) {
            return barInfos.get(position);
        }
        return null;
    }

    public BarInfo getExpandItemBarInfo(int position) {
        if (position >= 0 && position < expandBarInfos.size()) {
            return expandBarInfos.get(position);
        }
        return null;
    }

    /**
     * Unchecked lookup; callers must pass a valid main position.
     */
    private CharSequence getPageTitle(int position) {
        return barInfos.get(position).getLocatTitle();
    }

    private CharSequence getExpandPageTitle(int position) {
        return expandBarInfos.get(position).getLocatTitle();
    }

    /**
     * Builds the view for a main tab and appends its icon, image, name and dot views to the
     * parallel lists. It must be called for positions 0, 1, 2 in order so that list indexes match
     * positions. It then applies the unselected look and preloads both image URLs into Glide's
     * cache, with a 10 second timeout, so later loads of those URLs can be served from the cache.
     */
    public View getTabView(int position) {
        View v = View.inflate(AppContext.getInstance(), R.layout.activity_main_tab_item, null);
        TextView tv_icon = (TextView) v.findViewById(R.id.main_tab_tv_icon);
        ImageView imgIcon = (ImageView) v.findViewById(R.id.main_tab_img_icon);
        TextView tv_name = (TextView) v.findViewById(R.id.main_tab_tv_name);

        TextView tv_dot = (TextView) v.findViewById(R.id.main_tab_tv_dot);

        // On pad layout the item height is fixed to image size plus text size plus margin from
        // dimens, and the name gets a top margin. Phone layout only gives the name 6dp of
        // horizontal padding.
        if (FeatureSupportControl.isPadLayout(activity)) {
            RelativeLayout container = (RelativeLayout) v.findViewById(R.id.container);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelOffset(R.dimen.tab_img_size) +
                            activity.getResources().getDimensionPixelOffset(R.dimen.tab_text_size) +
                            activity.getResources().getDimensionPixelOffset(R.dimen.tab_margin)
            ));
            RelativeLayout.LayoutParams tvNameParams = (RelativeLayout.LayoutParams) tv_name.getLayoutParams();
            tvNameParams.topMargin = (int) activity.getResources().getDimension(R.dimen.tab_text_image_margin);
        } else {
            tv_name.setPadding(PxToDipUtile.dip2px(tv_name.getContext(), 6), 0, PxToDipUtile.dip2px(tv_name.getContext(), 6), 0);
        }
        tv_name.setText(getPageTitle(position));
        // commonTabSetting must be set before this runs. An empty title color keeps the layout
        // default; a non-empty one must be in a form Color.parseColor accepts, such as #RRGGBB, or
        // it throws IllegalArgumentException.
        if (!TextUtils.isEmpty(commonTabSetting.getTitleColor())) {
            tv_name.setTextColor(Color.parseColor(commonTabSetting.getTitleColor()));
        }
        if (fontFace != null) {
            tv_icon.setTypeface(fontFace);
        }
        mListImgIcon.add(imgIcon);
        mListIcon.add(tv_icon);
        mListName.add(tv_name);
        mListDot.add(tv_dot);
        // Must come after the list additions, because setItemIcon ignores positions that mListName
        // does not yet hold.
        setItemIcon(position, false);
        if (barInfos.size() > position && barInfos.get(position) != null) {
            if (barInfos.get(position).getSelectedImageUrl() != null) {
                GlideApp.with(activity).load(barInfos.get(position).getSelectedImageUrl()).apply(RequestOptions.timeoutOf(10000).centerCrop()).preload(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
            }
            if (barInfos.get(position).getNormalImageUrl() != null) {
                GlideApp.with(activity).load(barInfos.get(position).getNormalImageUrl()).apply(RequestOptions.timeoutOf(10000).centerCrop()).preload(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
            }
        }
        return v;
    }

    /**
     * Builds an expand-area cell. Positions past the expand entries yield an INVISIBLE view, which
     * keeps its layout slot but shows nothing and is not registered in the view lists. Real cells
     * are registered and recolored like main tabs.
     */
    public View getExpandTabView(int position) {
        View v = View.inflate(AppContext.getInstance(), R.layout.activity_main_tab_item, null);
        TextView tv_icon = v.findViewById(R.id.main_tab_tv_icon);
        ImageView imgIcon = v.findViewById(R.id.main_tab_img_icon);
        TextView tv_name = v.findViewById(R.id.main_tab_tv_name);
        tv_name.setPadding(PxToDipUtile.dip2px(tv_name.getContext(), 6), 0, PxToDipUtile.dip2px(tv_name.getContext(), 6), 0);
        TextView tv_dot = v.findViewById(R.id.main_tab_tv_dot);
        if (position >= expandBarInfos.size()) {
            v.setVisibility(View.INVISIBLE);
        } else {
            tv_name.setText(getExpandPageTitle(position));
            if (!TextUtils.isEmpty(commonTabSetting.getTitleColor())) {
                tv_name.setTextColor(Color.parseColor(commonTabSetting.getTitleColor()));
            }
            if (fontFace != null) {
                tv_icon.setTypeface(fontFace);
            }
            mListImgIcon.add(imgIcon);
            mListIcon.add(tv_icon);
            mListName.add(tv_name);
            mListDot.add(tv_dot);

            // Recolors through the combined index, which equals this view's list index only if
            // every main tab and every earlier expand entry was built first.
            setItemIcon(position + barInfos.size(), false);
            if (expandBarInfos.size() > position && expandBarInfos.get(position) != null) {
                if (expandBarInfos.get(position).getSelectedImageUrl() != null) {
                    GlideApp.with(activity).load(expandBarInfos.get(position).getSelectedImageUrl()).apply(RequestOptions.timeoutOf(10000).centerCrop()).preload(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
                }
                if (expandBarInfos.get(position).getNormalImageUrl() != null) {
                    GlideApp.with(activity).load(expandBarInfos.get(position).getNormalImageUrl()).apply(RequestOptions.timeoutOf(10000).centerCrop()).preload(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
                }
            }
        }
        return v;
    }

    /**
     * One setting object supplies the title, icon and selected colors for both main and expand
     * tabs.
     */
    public void setTabSetting(TabSetting tabSetting) {
        this.commonTabSetting = tabSetting;
    }

    /**
     * Shows the selected main tab's top page. The icon is highlighted even when the tab is already
     * current, but the click report and fragment swap happen only when the position changes or the
     * tab's selectAnyWay flag forces them.
     */
    public void setTabSelected(TabLayout.Tab tab) {
        if (activity.isDestroyed()) {
            return;
        }
        setItemIcon(tab.getPosition(), true);
        if (curPosition == tab.getPosition() && !tab.getSelectAnyWay()) {
            return;
        }
        curPosition = tab.getPosition();
        BarInfo barInfo = barInfos.get(curPosition);
        try {
            // A JSON failure while building the click report is only printed; it never blocks the
            // tab switch.
            clickStatic(barInfo.getAppId(), barInfo.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // On pad, tab 0 and the last two tabs (three when the apps entry is shown) are trimmed.
        // The selected tab keeps its root, and the others are emptied so getTopItem rebuilds them
        // later. For example, with 5 tabs and position 3 selected, stacks "0", "4" and "3" are
        // processed: "0" and "4" are emptied and "3" keeps its root.
        if (activity instanceof PadMainActivity) {
            // selectAnyWay is set during reselection, and here it also passes the page being left
            // to the pad activity's clearCurDetail.
            if (tab.getSelectAnyWay()) {
                ((PadMainActivity) activity).clearCurDetail(curList);
            }
            clearStack(listFragments.get("0"), curPosition != 0);
            clearStack(listFragments.get("" + (getBarSize() - 1)), curPosition != getBarSize() - 1);
            clearStack(listFragments.get("" + (getBarSize() - 2)), curPosition != getBarSize() - 2);
            if (NavBarUtile.staticTabSetting != null && NavBarUtile.staticTabSetting.isShowApps() )
                clearStack(listFragments.get("" + (getBarSize() - 3)), curPosition != getBarSize() - 3);
        }
        // getTopItem creates and pushes the root on first visit. A fragment is added to
        // list_fragment only once; later switches only show and hide it.
        LifecycleFragment current = getTopItem(tab.getPosition());
        if (current != null) {
            if (!current.isAdded()) {
                transaction.add(R.id.list_fragment, current);
            }
            transaction.show(current);
        }
        if (curList != null && curList != current) {
            transaction.hide(curList);
        }
        curList = current;
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, but the change is then not part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Handles a tap on an expand entry. It clears curPosition, so the next main tab tap never
     * counts as a repeat, then branches on the entry. Entries with app JSON (except appId 65) open
     * a web view activity for a local package or a biz transit page. Without JSON, -20000 shows a
     * PopKJDialog, a fixed set of appIds opens that app's local package, 55 opens MessageActivity,
     * and anything else is shown in the list area like a main tab.
     */
    public void setExpandTabSelected(TabLayout.Tab tab) throws JSONException {
        if (activity.isDestroyed()) {
            return;
        }
        curPosition = -1;
        curExpandPosition = tab.getPosition();
        BarInfo barInfo = expandBarInfos.get(curExpandPosition);
        String barInfoApp = barInfo.getApp();
        String url = "";
        if (barInfoApp != null && !barInfo.getAppId().equals("65")) {
            // Malformed app JSON throws JSONException out of this method to the caller.
            JSONObject jsonObject = new JSONObject(barInfo.getApp());
            String appType = jsonObject.optString("appType");
            String from = jsonObject.optString("from");
            if (appType.equals(C_sCMPAppManagerPlugin_AppType_Def) || appType.equals(C_sCMPAppManagerPlugin_AppType_H5)) {
                String path, mainPage, bundleName, domain, version, _appId;
                bundleName = jsonObject.optString("bundleName");
                domain = jsonObject.optString("domain");
                version = jsonObject.optString("version");
                _appId = jsonObject.optString("appId");
                // A null app path ends the tap with no action. Otherwise the first seven
                // characters of the path are dropped before the manifest is read, and a manifest
                // that is missing or fails to load also ends the tap.
                String mainPath = MAppManager.getAppPath(bundleName, domain, version);
                if (mainPath == null) {
                    return;
                }
                path = mainPath.substring(7, mainPath.length());
                JSONObject mainJSON = null;
                try {
                    mainJSON = ManifestUtile.getManifest(path);
                } catch (Exception e) {
                    return;
                }
                if (mainJSON == null) {
                    return;
                }
                // The page path is the app path plus the manifest's entry.phone field, with the
                // JSON's from value appended as the m3from query parameter.
                mainPage = mainJSON.optJSONObject("entry").optString("phone");

                String wgtPath = mainPath + "/" + mainPage;
                wgtPath = UrlUtils.splicingUrl(wgtPath, "m3from", from);
                Intent intent = new Intent();
                intent.putExtra("url", wgtPath);
                StackPageInfo stackPageInfo = new StackPageInfo(wgtPath, jsonObject.toString(), "", true, true, M3OrientationControl.handlerNativebanner(wgtPath) == 1);
                intent.putExtra("pageInfo", stackPageInfo);
                intent.putExtra("useSuperBack", true);
                CMPIntentUtil.startWebViewActivity(activity, null, intent);
                // The click is reported with the appId from the app JSON, not the one on the bar
                // entry.
                clickStatic(_appId, barInfo.getName());
            } else if ("biz".equals(appType)) {
                String bizPath, bizPage, appKey;
                appKey = barInfo.getAppKey();
                // Biz entries open a transit page addressed by the entry's app key instead of a
                // package path.
                bizPage = "http://application.m3.cmp/v1.0.0/layout/m3-transit-page.html?id=" + appKey;
                bizPath = bizPage;

                String wgtPath = bizPath;
                if (!TextUtils.isEmpty(wgtPath)) {
                    try {
                        // An interception rule may rewrite the URL. If the rewrite throws and the
                        // URL still matches a rule, the URL is emptied instead of being loaded
                        // unreplaced.
                        if (UrlInterceptParserUtil.shouldRepalceLoadUrl(wgtPath)) {
                            wgtPath = UrlInterceptParserUtil.ReplaceLoadUrl(wgtPath);
                        }
                    } catch (Exception e) {
                        if (UrlInterceptParserUtil.shouldRepalceLoadUrl(wgtPath))
                            wgtPath = "";
                    }
                }
                // isroot=true is appended in every case.
                wgtPath = UrlUtils.splicingUrl(wgtPath, "isroot", "true");
                Intent intent = new Intent();
                intent.putExtra("url", wgtPath);
                StackPageInfo stackPageInfo = new StackPageInfo(wgtPath, "", "", true, true, M3OrientationControl.handlerNativebanner(wgtPath) == 1);
                intent.putExtra("pageInfo", stackPageInfo);
                CMPIntentUtil.startWebViewActivity(activity, null, intent);
                clickStatic(barInfo.getAppId(), barInfo.getName());
            }
        } else {
            if (barInfo.getAppId().equals("-20000")) {
                PopKJDialog dialog = new PopKJDialog(activity);
                dialog.show();
            } else if (barInfo.getAppId().equals("65") || barInfo.getAppId().equals("57") || barInfo.getAppId().equals("62") || barInfo.getAppId().equals("52") || barInfo.getAppId().equals("56") || barInfo.getAppId().equals("3") || barInfo.getAppId().equals("58")) {
                String path, mainPage, fromWhere = "";
                if (barInfo.getAppId().equals("62")) {
                    barInfo.setAppId("57");
                }
                AppBean appBean = MAppManager.getAppInfo(barInfo.getAppId());
                Log.v("test", appBean.toString());
                String mainPath = MAppManager.getAppPath(appBean.getAppName(), appBean.getAppDomain(), appBean.getVersion());
                path = mainPath.substring(7, mainPath.length());
                JSONObject mainJSON = null;
                try {
                    mainJSON = ManifestUtile.getManifest(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mainJSON == null) {
                    return;
                }
                mainPage = mainJSON.optJSONObject("entry").optString("phone");
                String wgtPath = mainPath + "/" + mainPage;
                wgtPath = UrlUtils.splicingUrl(wgtPath, "m3from", fromWhere);
                Intent intent = new Intent();
                intent.putExtra("url", wgtPath);
                if (!barInfo.getAppId().equals("58") && !barInfo.getAppId().equals("57")) {
                    intent.putExtra("useNativebanner", true);
                } else {
                    intent.putExtra("useNativebanner", false);
                }
                intent.putExtra("useSuperBack", true);
                CMPIntentUtil.startWebViewActivity(activity, null, intent);
            } else if (barInfo.getAppId().equals("55")) {
                Intent intent = new Intent(activity, MessageActivity.class);
                activity.startActivity(intent);
            } else {
                // Remaining entries behave like main tabs but use the offset stack from
                // getExpandTopItem. This path uses commit() rather than commitAllowingStateLoss,
                // so it must run before the activity saves its state.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                LifecycleFragment current = getExpandTopItem(tab.getPosition());
                if (current != null) {
                    if (!current.isAdded()) {
                        transaction.add(R.id.list_fragment, current);
                    }
                    transaction.show(current);
                }
                if (curList != null && curList != current) {
                    transaction.hide(curList);
                }
                curList = current;
                transaction.commit();
            }

        }
    }

    //点击上传给后台的数据
    private void clickStatic(String appId, String appName) throws JSONException {
        // Posts the tapped app's id and name as JSON to the statistics endpoint asynchronously,
        // with a 10 second timeout. Both callbacks ignore the result, so a failed report never
        // affects navigation. Only the put calls can throw JSONException, and they run before any
        // request is sent.
        String requestUrl = M3UrlUtile.getRequestM3Path("/seeyon/rest/m3/statistics/appClick");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appId", appId);
        jsonObject.put("appName", appName);
        OkHttpRequestUtil.postAsync(requestUrl, jsonObject.toString(), 10000, new CMPStringHttpResponseRequestIdHandler() {
            @Override
            public void onSuccess(String response, String requestUrl) {

            }

            @Override
            public void onError(JSONObject error) {

            }
        });
    }


    /**
     * Only restores the unselected colors and image; it changes neither fragments nor curPosition.
     */
    public void setTabUnSelected(final int position) {
        setItemIcon(position, false);
    }

    /**
     * The index is the view-list index, so expand entries are addressed at their position plus
     * getBarSize(). An index past the built views throws IndexOutOfBoundsException.
     */
    public void setDotVisibility(int position, int visibility) {
        mListDot.get(position).setVisibility(visibility);
    }

    //设置底部标签的字体颜色和selector状态
    public void setItemIcon(int position, boolean selected) {
        // Positions outside the built views are ignored. Selected colors apply only to main tabs:
        // an expand entry passed as selected keeps its current text colors and its normal image
        // URL, and only its default resource switches to the selected one. Missing colors fall
        // back to the theme color when selected and to gray #7A7E83 otherwise.
        if (position >= 0 && position < mListName.size()) {
            ImageView imgIcon;
            TextView tv_icon;
            if (selected) {
                if (position < barInfos.size()) {
                    if (!TextUtils.isEmpty(commonTabSetting.getTitleSelectedColor())) {
                        mListName.get(position).setTextColor(Color.parseColor(commonTabSetting.getTitleSelectedColor()));
                    } else {
                        mListName.get(position).setTextColor(activity.getResources().getColor(R.color.theme_bgc));
                    }
                    if (!TextUtils.isEmpty(commonTabSetting.getIconSelectedColor())) {
                        mListIcon.get(position).setTextColor(Color.parseColor(commonTabSetting.getIconSelectedColor()));
                    } else {
                        mListIcon.get(position).setTextColor(activity.getResources().getColor(R.color.theme_bgc));
                    }
                }
            } else {
                if (!TextUtils.isEmpty(commonTabSetting.getTitleColor())) {
                    mListName.get(position).setTextColor(Color.parseColor(commonTabSetting.getTitleColor()));
                } else {
                    mListName.get(position).setTextColor(Color.parseColor("#7A7E83"));
                }
                if (!TextUtils.isEmpty(commonTabSetting.getIconNormalColor())) {
                    mListIcon.get(position).setTextColor(Color.parseColor(commonTabSetting.getIconNormalColor()));
                } else {
                    mListIcon.get(position).setTextColor(Color.parseColor("#7A7E83"));
                }
            }
            // Positions at or past getBarSize() map into expandBarInfos; for example, with 4 main
            // tabs, position 6 is expand entry 2.
            BarInfo info =position>=barInfos.size()?expandBarInfos.get(position-barInfos.size()) :barInfos.get(position);
            if (info == null) return;
            tv_icon = mListIcon.get(position);
            imgIcon = mListImgIcon.get(position);
            String imgUrl = info.getNormalImageUrl();
            int res = info.getDefaultImagePath();

            if (selected) {
                res = info.getDefaultSelectImagePath();
                if (position < barInfos.size()) {
                    imgUrl = info.getSelectedImageUrl();
                }
            }
            // A text glyph from getNormalImage is shown only when there is no image URL. It is the
            // normal glyph in both states, and selection shows only through its color.
            if (TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(info.getNormalImage())) {
                tv_icon.setVisibility(View.VISIBLE);
                imgIcon.setVisibility(View.GONE);
                tv_icon.setText(info.getNormalImage());
            } else {
                tv_icon.setVisibility(View.GONE);
                imgIcon.setVisibility(View.VISIBLE);
                // Without a default drawable resource the ImageView is made visible but nothing is
                // loaded, so it keeps whatever image it had.
                if (res == 0) {
                    return;
                }
                // The default drawable is tinted to match the state and used only as Glide's error
                // image, shown when the URL is missing or fails to load within 5 seconds. The
                // selected tint is always the theme color; the unselected tint follows the title
                // color.
                Drawable imgDrawable = imgIcon.getContext().getResources().getDrawable(res);
                if (selected) {
                    if (position < barInfos.size()) {
                        imgDrawable.setColorFilter(activity.getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
                    }
                }else {
                    if (!TextUtils.isEmpty(commonTabSetting.getTitleColor())) {
                        imgDrawable.setColorFilter(Color.parseColor(commonTabSetting.getTitleColor()), PorterDuff.Mode.SRC_ATOP);
                    }else {
                        imgDrawable.setColorFilter(Color.parseColor("#7A7E83"),PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Glide refuses to start a load for a destroyed activity, so the load is skipped
                // once the activity is gone.
                if (!activity.isDestroyed()) {
                    GlideApp.with(activity).load(imgUrl).apply(RequestOptions.timeoutOf(5000).centerCrop().error(imgDrawable))
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(imgIcon);
                }
            }
        }
    }

    // 将页面压入当前栈并显示
    public void loadStackPage(LifecycleFragment fragment, AndroidUtil.EventCallback onRemovedCallback) {
        // Pushes a native page onto the current tab's stack and shows it with an open animation.
        // Nothing happens without a current stack, or when a singleTop page has the same class as
        // the top page. getStackOfCurList returns only non-empty stacks, so lastElement always has
        // an element.
        Stack<LifecycleFragment> curStack = getStackOfCurList();
        // 栈为空和重复 不要显示
        if (curStack == null || (fragment.isSingleTop() && curStack.lastElement().getClass().getName().equals(fragment.getClass().getName()))) {
            return;
        }
        curStack.push(fragment);
        fragment.setOnRootRemoveNotifier(new LifecycleFragment.IntentCallback() {
            @Override
            public void onRemove(int requestCode, int resultCode, Intent intent) {
                // On a pad with the detail locked, removal waits until handlePadLock reports the
                // action as not intercepted; an intercepted removal leaves the stack unchanged.
                if (activity instanceof PadMainActivity && ((PadMainActivity) activity).isDetailLocked()) {
                    ((PadMainActivity) activity).handlePadLock(new MainActivity.InterceptCallBack() {
                        @Override
                        public void onIntercepted() {

                        }

                        @Override
                        public void onUnIntercepted() {
                            reallyRemove(requestCode, resultCode, intent);
                        }
                    });
                }
                else {
                    reallyRemove(requestCode, resultCode, intent);
                }
            }

            void reallyRemove(int requestCode, int resultCode, Intent intent) {
                // Pops whatever is on top of curStack, the stack captured at push time, so the
                // notifying page must still be that stack's top.
                addWebFragmentToPool(curStack.pop());
                if (onRemovedCallback!=null) {
                    onRemovedCallback.onEvent();
                }
                replaceList(curStack.peek(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                // Runs after replaceList, so curList is already the page below and receives the
                // result.
                curList.onActivityResult(requestCode, resultCode, intent);
            }
        });
        replaceList(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }


    /**
     * Shows fragment in list_fragment and takes the previous curList out. A FragmentWeb is only
     * hidden and keeps its loaded state; any other fragment is removed. Slide animations run only
     * in portrait and are mirrored for right-to-left layouts. On open with nothing shown yet, the
     * exit animation is 0, meaning none. FADE uses the standard transition, and other values get
     * no animation. synchronized serializes calls on this helper.
     */
    private synchronized void replaceList(LifecycleFragment fragment, int transition) {
        if (activity.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        int N = 0;
        int inAnim = R.anim.slide_in_right, outAnim = R.anim.slide_out_left;
        switch (transition) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (BaseApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (DisplayUtil.isRTL()) {
                        inAnim = R.anim.slide_in_left;
                        outAnim = R.anim.slide_out_right;
                        if (curList == null) {
                            outAnim = N;
                        }
                        transaction.setCustomAnimations(inAnim, outAnim);
                    } else {
                        inAnim = R.anim.slide_in_right;
                        outAnim = R.anim.slide_out_left;
                        if (curList == null) {
                            outAnim = N;
                        }
                        transaction.setCustomAnimations(inAnim, outAnim);
                    }
                }
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                if (BaseApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (DisplayUtil.isRTL()) {
                        inAnim = R.anim.slide_in_right;
                        outAnim = R.anim.slide_out_left;
                        transaction.setCustomAnimations(inAnim, outAnim);
                    } else {
                        inAnim = R.anim.slide_in_left;
                        outAnim = R.anim.slide_out_right;
                        transaction.setCustomAnimations(inAnim, outAnim);
                    }
                }
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_FADE:
                transaction.setTransition(transition);
                break;
        }

        if (fragment != null) {
            if (!fragment.isAdded()) {
                transaction.add(R.id.list_fragment, fragment);
            }
            transaction.show(fragment);
        }
        if (curList != null && curList != fragment) {
            //只有webview显示界面才会缓存
            if (!(curList instanceof FragmentWeb)) {
                transaction.remove(curList);
            } else {
                transaction.hide(curList);
            }
        }
        curList = fragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * 为当前栈压入一个缓存池中的web页面
     */
    public void initWebFragment(AppCompatActivity activity) {
        // Pushes a pooled or new FragmentWeb onto the current stack without showing it or loading
        // anything, after the current web page drops its non-stack pages. Without a current stack
        // nothing happens.
        Stack<LifecycleFragment> curStack = getStackOfCurList();
        if (curStack == null) {
            return;
        }
        if (curList instanceof FragmentWeb) {
            ((FragmentWeb) curList).clearNonStackPage();
        }
        curStack.push(getFragmentWebFromPool(activity));
    }

    /**
     * 加载页面  第二个参数页面
     */
    public void loadStackPage(final AppCompatActivity activity, Intent intent, PopPageListener onRemovedCallback) {
        // Opens the intent's page in a new web fragment on the current tab's stack. With clearList
        // set and saveRootWhenClearList unset, the stack is emptied and a fresh FragmentTabBar
        // built from the old root's BarInfo becomes its only entry; this requires the root to be a
        // FragmentTabBar. With both set, the root is kept and a web fragment goes on top of it.
        Stack<LifecycleFragment> curStack = getStackOfCurList();
        if (curStack == null) {
            return;
        }
        if (curList instanceof FragmentWeb) {
            ((FragmentWeb) curList).clearNonStackPage();
        }
        FragmentWeb newFragment;
        if (intent.getBooleanExtra("clearList", false)) {
            boolean keepBottom = intent.getBooleanExtra("saveRootWhenClearList", false);
            if (!keepBottom) {
                newFragment = getFragmentTabBarFromPool(((FragmentTabBar) curStack.get(0)).barInfo);
                ((MainActivity)activity).shouldNotReloadList.add((FragmentTabBar) newFragment);
            } else {
                newFragment = getFragmentWebFromPool(activity);
            }
            clearStack(curStack, !keepBottom);
        } else {
            newFragment = getFragmentWebFromPool(activity);
        }
        curStack.push(newFragment);
        // On pop (deferred while a pad detail is locked), the top is pooled, and the callback
        // learns whether the pop happened during an activity result. The page below is then shown,
        // and if it is a web page its own popPage gets the same depth and data.
        newFragment.addOnRootRemoveNotifier(new FragmentWeb.PopPageListener() {
            @Override
            public void onPop(int deep, String data, boolean popDuringActivityResult) {
                if (activity instanceof PadMainActivity && ((PadMainActivity) activity).isDetailLocked()) {
                    ((PadMainActivity) activity).handlePadLock(new MainActivity.InterceptCallBack() {
                        @Override
                        public void onIntercepted() {

                        }

                        @Override
                        public void onUnIntercepted() {
                            reallyPop(deep, data, popDuringActivityResult);
                        }
                    });
                }
                else {
                    reallyPop(deep, data, popDuringActivityResult);
                }
            }

            void reallyPop(int deep, String data, boolean popDuringActivityResult) {
                addWebFragmentToPool(curStack.pop());
                if (onRemovedCallback!=null) {
                    onRemovedCallback.onPop(popDuringActivityResult);
                }
                LifecycleFragment nowTopPage=curStack.peek();
                replaceList(nowTopPage, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                if (nowTopPage instanceof FragmentWeb) {
                    ((FragmentWeb) nowTopPage).popPage(deep, data, false, false);
                }
            }
        });
        FragmentWeb finalNewFragment= newFragment;
        // The swap is posted to the UI thread. Loading is retried through
        // intervalUntilSuccessOnMain with 300 until the fragment has an activity; once attached,
        // the intent is loaded through WebViewReady.listenOnUiThread, and returning true ends the
        // retries.
        activity.runOnUiThread(() -> replaceList(finalNewFragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN));
        AndroidUtil.intervalUntilSuccessOnMain(300, true, activity, () ->{
            if (finalNewFragment.getActivity()==null){
                return false;
            }else {
                WebViewReady.listenOnUiThread(finalNewFragment, () -> {
                    finalNewFragment.loadIntent(intent);
                });
                return true;
            }

        });
    }

    /**
     * Only FragmentWeb instances, FragmentTabBar included, are reset and pooled; other fragments
     * are simply dropped.
     */
    private void addWebFragmentToPool(Fragment fragment) {
        if (fragment instanceof FragmentWeb) {
            FragmentWeb webFragment = (FragmentWeb) fragment;
            webFragment.reSet();
            fragmentWebPool.add(new SoftReference<>(webFragment));
        }
    }

    /**
     * Takes the first live web fragment that is not a FragmentTabBar, pruning cleared references
     * on the way; tab-bar entries are skipped and stay pooled. If none is found, a new FragmentWeb
     * bound to the given activity is created.
     */
    private FragmentWeb getFragmentWebFromPool(Activity activity) {
        FragmentWeb fragment = null;
        for (Iterator<SoftReference<FragmentWeb>> iterator=fragmentWebPool.iterator();iterator.hasNext();){
            SoftReference<FragmentWeb> reference=iterator.next();
            if (reference.get()==null){
                iterator.remove();
            }else {
                if (reference.get() instanceof FragmentTabBar){
                    continue;
                }
                fragment=reference.get();
                iterator.remove();
                break;
            }
        }
        if (fragment==null){
            fragment = new FragmentWeb();
            fragment.setActivity(activity);
        }
        return fragment;
    }
    /**
     * Takes the first live FragmentTabBar, rebinds it to info and removes it from the main
     * activity's shouldNotReloadList. That cast requires the host to be a MainActivity whenever a
     * pooled instance is found. Plain web fragments are left in the pool, and without a match a
     * new instance is built.
     */
    private FragmentTabBar getFragmentTabBarFromPool(BarInfo info) {
        FragmentTabBar fragment = null;
        for (Iterator<SoftReference<FragmentWeb>> iterator=fragmentWebPool.iterator();iterator.hasNext();){
            SoftReference<FragmentWeb> reference=iterator.next();
            if (reference.get()==null){
                iterator.remove();
            }else {
                if (reference.get() instanceof FragmentTabBar){
                    fragment=(FragmentTabBar)reference.get();
                    fragment.setBarInfo(info);
                    ((MainActivity)activity).shouldNotReloadList.remove(fragment);
                    iterator.remove();
                    break;
                }
            }
        }
        if (fragment==null){
            fragment = new FragmentTabBar().setBarInfo(info);
        }
        return fragment;
    }

    /**
     * Called after a web page opened by loadStackPage has been popped; the flag tells whether the
     * pop happened during an activity result.
     */
    public interface PopPageListener {
        void onPop(boolean popDuringActivityResult);
    }

    /**
     * Forwards to the top page's popPage only when it is a web page. A missing stack or a non-web
     * top page is ignored.
     */
    public void popPage(int deep, String data, boolean popDuringActivityResult) {
        Stack<LifecycleFragment> curStack = getStackOfCurList();
        if (curStack == null) {
            return;
        }
        Fragment topFragment = curStack.peek();
        if (topFragment instanceof FragmentWeb) {
            ((FragmentWeb) topFragment).popPage(deep, data, popDuringActivityResult, false);
        }
    }

    /**
     * 获取当前显示stack
     */
    public Stack<LifecycleFragment> getStackOfCurList() {
        // Only non-empty stacks are searched, so a non-null result always has a top and a bottom.
        // Null means neither curList nor fakeCurList is in any stack, and callers then do nothing.
        Stack<LifecycleFragment> match = null;
        //先通过curList找
        for (Map.Entry<String, Stack<LifecycleFragment>> stackEntry : listFragments.entrySet()) {
            Stack<LifecycleFragment> stack = stackEntry.getValue();
            if (stack != null && stack.size() > 0) {
                for (Fragment fragment : stack) {
                    if (fragment == curList) {
                        match = stack;
                        break;
                    }
                }
                if (match != null) {
                    break;
                }
            }
        }
        //如果找不到 通过fakeCurList找出对应的Stack
        if (match == null) {
            for (Map.Entry<String, Stack<LifecycleFragment>> stackEntry : listFragments.entrySet()) {
                Stack<LifecycleFragment> stack = stackEntry.getValue();
                if (stack != null && stack.size() > 0) {
                    for (Fragment fragment : stack) {
                        if (fragment == fakeCurList) {
                            match = stack;
                            break;
                        }
                    }
                    if (match != null) {
                        return match;
                    }
                }
            }
        }
        return match;
    }

    /**
     * 获取当前列表上WebView数量
     */
    public int getListWebViewCount() {
        // Counts FragmentWeb entries, FragmentTabBar roots included, across all stacks, whether
        // they are shown or hidden.
        int count = 0;
        for (Map.Entry<String, Stack<LifecycleFragment>> stackEntry : listFragments.entrySet()) {
            Stack<LifecycleFragment> stack = stackEntry.getValue();
            if (stack != null && stack.size() > 0) {
                for (Fragment fragment : stack) {
                    if (fragment instanceof FragmentWeb) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Identity match against every stack entry; a pooled fragment that is no longer in any stack
     * gives false.
     */
    public boolean isFragmentInListArea(Fragment fragment) {
        for (Map.Entry<String, Stack<LifecycleFragment>> stackEntry : listFragments.entrySet()) {
            Stack<LifecycleFragment> stack = stackEntry.getValue();
            if (stack != null && stack.size() > 0) {
                for (Fragment f : stack) {
                    if (f == fragment) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This count is also the offset added to expand positions for stack keys and view-list
     * indexes.
     */
    public int getBarSize() {
        return barInfos.size();
    }

    /**
     * Trims the current stack to its root, then asks the pad activity to load a new FragmentMsg
     * page; the cast requires the host to be a PadMainActivity.
     */
    public void handleThroughWhenMessageInWorkBench(int param) {
        Stack<LifecycleFragment> curStack = getStackOfCurList();
        if (curStack == null) {
            return;
        }
        clearStack(curStack, false);
        ((PadMainActivity) activity).loadStackPage(FragmentMsg.newInstance(false), false, true);
    }

    /**
     * Resets the current tab to its root page. The stack is trimmed to its bottom page, a
     * FragmentTabBar root is reset and rebound to its own BarInfo, and the root refreshes. The tab
     * is then selected with selectAnyWay forced on, so setTabSelected runs fully for the same
     * position, and the flag is restored afterwards.
     */
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab == null) {
            return;
        }
        Stack<LifecycleFragment> curStack = getStackOfCurList();
        clearStack(curStack, false);
        if (curStack != null && curStack.size() == 1) {
            if (curStack.get(0) instanceof FragmentTabBar) {
                // The BarInfo is captured before reSet and set again after it, so the root keeps
                // its entry.
                BarInfo info = ((FragmentTabBar) curStack.get(0)).barInfo;
                ((FragmentTabBar) curStack.get(0)).reSet();
                ((FragmentTabBar) curStack.get(0)).setBarInfo(info);
            }
            curStack.get(0).refresh();
        }
        boolean selectAnyWay = tab.getSelectAnyWay();
        tab.setSelectAnyWay(true);
        setTabSelected(tab);
        tab.setSelectAnyWay(selectAnyWay);
    }

    /**
     * Only stack bottoms are touched: roots that are a FragmentMsg or FragmentTabBar redraw their
     * app icons.
     */
    public void reFreshCommonApp() {
        for (Stack<LifecycleFragment> stack : listFragments.values()) {
            if (stack.size() > 0 && stack.get(0) instanceof FragmentMsg) {
                ((FragmentMsg) stack.get(0)).showAppIcons();
            } else if (stack.size() > 0 && stack.get(0) instanceof FragmentTabBar) {
                ((FragmentTabBar) stack.get(0)).showAppIcons();
            }
        }
    }

    /**
     * Trims every stack: the one containing curList keeps its root, and all others are emptied
     * with their web pages pooled. As in clearStack, fragments are not removed from the fragment
     * manager here.
     */
    public void clearAllStack() {
        for (Map.Entry<String, Stack<LifecycleFragment>> stackEntry : listFragments.entrySet()) {
            boolean clearAll = true;
            for (LifecycleFragment fragment : stackEntry.getValue()) {
                if (fragment == curList) {
                    clearAll = false;
                    break;
                }
            }
            clearStack(stackEntry.getValue(), clearAll);
        }
    }
}
