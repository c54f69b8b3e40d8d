/*
 * Shows the stored server sites in a list, lets the user mark one as current and, on save, logs in
 * to that server's VPN and checks the server before storing it and closing the activity. The
 * fragment and its adapter share one list object: the adapter sorts it in place, and row taps flip
 * the isUse flags on its entries. currServerInfo holds the chosen entry between the tap and the
 * save. Save runs in order: bindVPN, then checkServer, then verifyServerInUse, then the update
 * check, whose finish callback ends the activity. Adding, going back, viewing and deleting sites
 * are passed to the host activity through ServerSiteOperatListener.
 */
package com.rentedex.cmp.ui.serversite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.view.RotateProgressBar;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.ui.serversite.listener.ServerSiteOperatListener;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host activity must implement ServerSiteOperatListener, or onAttach throws. The fragment
 * itself listens only for the save button.
 */
public class ServerSiteListFragmentNew extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    private SiteListAdapter mAdapter = null;

    /**
     * This is the same object the adapter keeps as serverInfoList, so the adapter's sort and the
     * fragment's setUse calls both show up in the list on screen.
     */
    private List<ServerInfo> lists = null;

    /**
     * Null means nothing is selected. In that case the save button only calls back() and skips the
     * VPN and server checks.
     */
    private ServerInfo currServerInfo = null;

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null first.
     */
    ServerSiteOperatListener mListener;

    public static ServerSiteListFragmentNew newInstance() {
        return new ServerSiteListFragmentNew();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_select_new, container, false);
        recyclerView = view.findViewById(R.id.rv_server_select);
        view.findViewById(R.id.img_scan_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both add buttons forward to addServerSite. This one passes false, while the
                // scan_img button below passes true.
                if (mListener != null) {

                    mListener.addServerSite(false);
                }
            }
        });
        view.findViewById(R.id.scan_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {

                    mListener.addServerSite(true);
                }
            }
        });
        ImageView iv = ((ImageView) view.findViewById(R.id.cancel));//返回按钮
        iv.setColorFilter(getResources().getColor(R.color.cont_fc));
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.back();
            }
        });
        Button btn = (Button) view.findViewById(R.id.btn_server_select_save);
        btn.setOnClickListener(this);
        Drawable myDrawable = getResources().getDrawable(R.drawable.btn_login);
        myDrawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btn.setBackground(myDrawable);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayout);

        // Tells the RecyclerView that its own size does not change with the adapter's contents, so
        // data changes do not trigger a relayout of the parent.
        recyclerView.setHasFixedSize(true);

        lists = ServerInfoManager.getServerInfoList();
        currServerInfo = null;
        // There is no break, so if several entries are flagged in use the last one wins. If none
        // is flagged, currServerInfo stays null.
        for (ServerInfo serverInfo : lists) {
            if (serverInfo.isUse()) {
                currServerInfo = serverInfo;
            }
        }

        mAdapter = new SiteListAdapter(lists);
        mAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, ServerInfo serverInfo) {
                // Clearing every flag before setting the tapped one leaves exactly one entry
                // marked. Nothing here calls ServerInfoManager; the chosen server is written only
                // in checkServer, after verification.
                for (ServerInfo info : lists) {
                    info.setUse(false);
                }
                serverInfo.setUse(true);
                currServerInfo = serverInfo;
                // A full refresh is needed because the row that was checked before can be anywhere
                // in the list.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemEdit(View view, String key) {
                if (mListener != null) {
                    mListener.viewServerInfo(key);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ServerSiteOperatListener) {
            mListener = (ServerSiteOperatListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ServerSiteOperatListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_server_select_save) {//保存按钮
            if (mListener != null) {
                if (currServerInfo == null) {//没选服务器就保存直接返回
                    mListener.back();
                } else {
                    CMPCheckUpdate.clearOptionalUpdateFlag();
                    // getVPN can return null. Then bindVPN gets null for every field, and an error
                    // of CODE_NO_VPN still leads on to checkServer.
                    VPNInfoData vpn = GarsaDexVPNUtils.getVPN(currServerInfo.getServerID(), getActivity());
                    // A one-element array lets the anonymous callbacks below set and read the
                    // dialog that onPreShowDialog creates later, since a captured local variable
                    // could not be reassigned.
                    final Dialog[] dialog = new Dialog[1];
                    GarsaDexVPNUtils.getInstance().bindVPN(vpn == null ? null : vpn.spaCode,
                        vpn == null ? null : vpn.urlVPN,
                        vpn == null ? null : vpn.userNameVPN,
                        vpn == null ? null : vpn.pwVPN,
                        new M3VPNContract.M3SFAuthResultListener() {
                            @Override
                            public void onAuthResultCallback(boolean authResult, long errorCode, String errorMessage, String extendMessage) {
                                // Returns quietly if the fragment is no longer attached. Otherwise
                                // the UI work is posted to the main thread through runOnUiThread.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(() -> {
                                    AndroidKt.safetyDismiss(dialog[0]);
                                    // Both a successful VPN login and the CODE_NO_VPN error go on
                                    // to check the server. Any other failure only shows
                                    // errorMessage, and the user stays on this screen.
                                    if (authResult) {// VPN登录成功之后,检查地址
                                        checkServer();
                                    } else {
                                        if(M3VPNContract.CODE_NO_VPN == errorCode){
                                            checkServer();
                                        }else{
                                            ToastCommonUtil.showToast(errorMessage);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAuthProgress(int current, long errorCode, String errorMsg, String extendMsg) {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(() -> {
                                    // Each progress step closes the login dialog and passes the
                                    // step and message to needProgress.
                                    AndroidKt.safetyDismiss(dialog[0]);
                                    GarsaDexVPNUtils.getInstance().needProgress(current,errorMsg, activity);
                                });

                            }

                            @Override
                            public void onPreShowDialog(boolean fromAuth) {
                                // The dialog is created only for auth-triggered calls and only
                                // once, so repeated calls reuse the first dialog.
                                if(fromAuth && dialog[0] == null){
                                    dialog[0] = CMPDialogUtile.showProgressDialog(getActivity(), getResources().getString(R.string.vpn_login_hint), true);
                                }
                            }
                        });
                }
            }
        }
    }

    /**
     * Only called from the save path, after currServerInfo has been checked for non-null.
     * Cancelling the progress dialog cancels the pending OkHttp requests.
     */
    private void checkServer() {
        Dialog  progress = CMPDialogUtile.
                showProgressDialog(
                        getActivity(),
                        RotateProgressBar.TYPE.LITE);
        progress.setOnCancelListener(dialog -> {
            OkHttpRequestUtil.cancelRequest();
        });
        ServerSiteCheckUtil.Params p = new ServerSiteCheckUtil.Params();
        p.context = getActivity();
        // Only the selected server's base URL is checked, together with its context path.
        p.urls = new String[]{currServerInfo.getBaseUrl()};
        p.contextPath = currServerInfo.getContextPath();
        p.verifyInUseResult = new ServerSiteCheckUtil.VerifyInUseResult() {
            @Override
            public void onUse(String baseUrl, String data) {
                // The server's reply is merged with the selected entry's scheme, host, port and
                // hint. A null result means the reply could not be used: the user sees
                // server_url_error and the entry is not stored.
                ServerInfo serverInfo = ServerSiteCheckUtil.getUpdateServerInfo(currServerInfo,
                        ServerSiteCheckUtil.getServerBeanFromResult(
                                currServerInfo.getScheme(),
                                currServerInfo.getHost(),
                                currServerInfo.getPort(),
                                currServerInfo.getHint(),
                                data));
                if (serverInfo == null) {
                    AndroidUtil.toastShort(getString(R.string.server_url_error));
                    progress.dismiss();
                    return;
                }
                // 更新服务器
                ServerInfoManager.setServerInfo(serverInfo);
                // Certificates and the language list are refreshed only after setServerInfo has
                // stored the new server.
                CertificatesHelper.reFreshCertificates();

                // 更新下本地语言列表
                LanguageUtil.reFreshLocalServerIntersectionLanguages(LanguageUtil.getServerLanguageList());

                // 检测版本升级
                CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
                    @Override
                    public void isDownloadFinish(boolean finish) {
                        // Whatever the value of finish, the activity reapplies the language to
                        // itself, reports RESULT_FIRST_USER to its caller and closes.
                        Activity activity = ServerSiteListFragmentNew.this.getActivity();

                        // The update callbacks can arrive after the screen is gone, so a missing
                        // or destroyed activity is skipped.
                        if (null != activity && !activity.isDestroyed()) {
                            LanguageUtil.attachBaseContext(activity);

                            activity.setResult(Activity.RESULT_FIRST_USER);
                            activity.finish();
                        }
                    }

                    @Override
                    public void isDownloadStart() {
                        // The progress dialog is closed once a download starts, leaving the update
                        // flow's own UI in view.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void isDownloadError(int errorCode) {
                        Activity activity = ServerSiteListFragmentNew.this.getActivity();

                        if (null != activity && !activity.isDestroyed()) {
                            activity.runOnUiThread(() -> {
                                ToastCommonUtil.showToast(getString(R.string.app_download_fail_tip));
                            });
                            progress.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onError(int erroCode, String errorMsg) {
                // Verification failed: the error is shown, the progress dialog is closed, and the
                // current server is not changed.
                Activity activity = ServerSiteListFragmentNew.this.getActivity();

                if (null != activity && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> {
                        ToastCommonUtil.showToast(errorMsg);
                    });
                    progress.dismiss();
                }

            }
        };
        ServerSiteCheckUtil.verifyServerInUse(p);
    }

    /**
     * RecyclerView点击事件的接口
     */
    public interface OnRecyclerViewItemClickListener {

        /**
         * Called with the ServerInfo stored in the row's content view tag.
         */
        void onItemClick(View view, ServerInfo serverInfo);

        /**
         * Called with the tag of the arrow image, which onBindViewHolder sets to the entry's pKey.
         */
        void onItemEdit(View view, String key);
    }

    /**
     * RecyclerView的ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFromType;
        TextView tvUrl;
        TextView tvHint;
        CheckBox cbSelect;//服务器选择器
        View content;
        View delete;
        ImageView imgSelect;
        View divider;
        SwipeMenuLayout swipeMenu;

        /**
         * Looks up the row's views and builds their backgrounds in code. Each holder makes its own
         * drawables, each tinted with the colour the row needs.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvFromType = itemView.findViewById(R.id.from_type);
            tvUrl = (TextView) itemView.findViewById(R.id.tv_server_select_url);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_server_select);
            content = itemView.findViewById(R.id.content);
            delete = itemView.findViewById(R.id.delete);
            divider = itemView.findViewById(R.id.divider);
            swipeMenu = itemView.findViewById(R.id.swipeMenu);
            // The swipe-menu delete button gets an oval background in app_bgc4.
            int color  = delete.getResources().getColor(R.color.app_bgc4);
            GradientDrawable myColor = new GradientDrawable();
            myColor.setColor(color);
            myColor.setShape(GradientDrawable.OVAL);
            delete.setBackground(myColor);
            Drawable myDrawable = tvFromType.getResources().getDrawable(R.drawable.round_top_input);
            myDrawable.setColorFilter(tvFromType.getResources().getColor(R.color.input_bg), PorterDuff.Mode.SRC_ATOP);
            tvFromType.setBackground(myDrawable);

            // The checked state shows the selected icon with the mask icon drawn over it, both
            // tinted with theme_bgc.
            Drawable selected = itemView.getResources().getDrawable(R.drawable.login_icon_server_select);
            selected.setColorFilter(itemView.getContext().getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
            Drawable selectedBg = itemView.getResources().getDrawable(R.drawable.login_icon_server_mask);
            selectedBg.setColorFilter(itemView.getContext().getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
            LayerDrawable myLayerDrawable = new LayerDrawable(new Drawable[]{selected, selectedBg});
            Drawable notSelected = itemView.getResources().getDrawable(R.drawable.login_icon_server_not_select);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A StateListDrawable uses the first state that matches, and the empty state set
            // matches anything, so the checked state must be added first.
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, myLayerDrawable);
            stateListDrawable.addState(new int[]{}, notSelected);
            cbSelect.setButtonDrawable(stateListDrawable);
            tvHint = (TextView) itemView.findViewById(R.id.tv_server_select_hint);
            imgSelect = itemView.findViewById(R.id.iv_server_select_right);
            imgSelect.setColorFilter(cbSelect.getResources().getColor(R.color.sup_fc3));
        }
    }



    /**
     * An inner class, so it can reach the fragment's getString, getActivity and mListener.
     */
    public class SiteListAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

        /**
         * Holds the very list the fragment passes in, not a copy.
         */
        public List<ServerInfo> serverInfoList = null;//存储所有服务器信息

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public SiteListAdapter(List<ServerInfo> serverInfos) {
            serverInfoList = serverInfos;
            // Sorts the shared list in place. Manually added entries come first and entries with
            // isFromAssAccount set come after. Collections.sort is stable, so each group keeps its
            // stored order; for example, [A1, M1, A2, M2] becomes [M1, M2, A1, A2].
            Collections.sort(serverInfos, new Comparator<ServerInfo>() {
                @Override
                public int compare(ServerInfo o1, ServerInfo o2) {
                    if (o1.isFromAssAccount() == o2.isFromAssAccount()) {
                        return 0;
                    }
                    if (o2.isFromAssAccount()) {
                        return -1;
                    }
                    if (o1.isFromAssAccount()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server_select_new, parent, false);
            ViewHolder vh = new ViewHolder(v);
            // Row taps and arrow taps both go to this adapter's onClick, which tells them apart by
            // the type of their tag.
            vh.content.setOnClickListener(this);
            vh.imgSelect.setOnClickListener(this);
            // In right-to-left layouts the arrow is turned 180 degrees so it points the other way.
            if (DisplayUtil.isRTL()) {
                vh.imgSelect.setRotation(180);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ServerInfo info = serverInfoList.get(position);
            holder.tvUrl.setText(info.getBaseUrl());
            if (TextUtils.isEmpty(info.getHint())) {
                holder.tvHint.setVisibility(View.GONE);
            } else {
                holder.tvHint.setVisibility(View.VISIBLE);
                // The hint is inserted into the server_note format string. An empty hint hides the
                // view instead.
                holder.tvHint.setText(String.format(ServerSiteListFragmentNew.this.getString(R.string.server_note), info.getHint()));
            }
            // The checkbox ignores touches and only shows the isUse flag, so a selection can only
            // change through a row tap.
            holder.cbSelect.setEnabled(false);
            holder.cbSelect.setClickable(false);
            if (info.isUse()) {
                holder.cbSelect.setChecked(true);
            } else {
                holder.cbSelect.setChecked(false);
            }

            // isFromAssAccount entries cannot be edited, so their arrow is hidden. The other
            // entries carry their pKey for onItemEdit.
            if (info.isFromAssAccount()) {
                holder.imgSelect.setVisibility(View.GONE);
            } else {
                holder.imgSelect.setVisibility(View.VISIBLE);
                holder.imgSelect.setTag(info.getpKey());
            }
            holder.content.setTag(info);

            boolean isFirst = position == 0 ? true : false;
            // True when the entry before this one is a manual entry. After the sort, this marks
            // the first isFromAssAccount row that follows the manual rows.
            boolean isSecond = position > 0 && !serverInfoList.get(position - 1).isFromAssAccount();

            boolean hasAssAccount = false;
            // Only the first manual row gets the manual header, and only when the stored list also
            // holds an isFromAssAccount entry. For [M1, M2, A1], M1 shows add_by_manual and A1
            // shows add_by_ass. If every entry is isFromAssAccount, no header appears at all.
            // hasAssAccount stays false on every other row.
            if (isFirst && !info.isFromAssAccount()) {
                holder.tvFromType.setText(R.string.add_by_manual);
                List<ServerInfo> list = ServerInfoManager.getServerInfoList();
                if (list != null) {
                    for (ServerInfo v : ServerInfoManager.getServerInfoList()) {
                        if (v.isFromAssAccount()) {
                            hasAssAccount = true;
                            break;
                        }
                    }
                }
                holder.tvFromType.setVisibility(hasAssAccount ? View.VISIBLE : View.GONE);
            } else if (isSecond && info.isFromAssAccount()) {
                holder.tvFromType.setText(R.string.add_by_ass);
                holder.tvFromType.setVisibility(View.VISIBLE);
            } else {
                holder.tvFromType.setVisibility(View.GONE);
            }
            // Rounded corners are drawn per group. The first row with no header above it gets
            // rounded top corners, or rounded corners all round if it is the only row. The last
            // row of a group gets rounded bottom corners, and all other rows get a flat fill. For
            // [M1, M2, A1], M1 is flat because its header carries the top corners, while M2 and A1
            // both get rounded bottoms.
            if (isFirst && !hasAssAccount) {
                int resId = serverInfoList.size() == 1 ? R.drawable.round6_grey_bg : R.drawable.round_top_input;
                Drawable topBgColor = holder.content.getResources().getDrawable(resId);
                topBgColor.setColorFilter(holder.content.getResources().getColor(R.color.input_bg), PorterDuff.Mode.SRC_ATOP);
                holder.swipeMenu.setBackground(topBgColor);
            } else if (position == serverInfoList.size() - 1 || serverInfoList.get(position + 1).isFromAssAccount()) {
                Drawable topBgColor = holder.content.getResources().getDrawable(R.drawable.round_bottom_input);
                topBgColor.setColorFilter(holder.content.getResources().getColor(R.color.input_bg), PorterDuff.Mode.SRC_ATOP);
                holder.swipeMenu.setBackground(topBgColor);
            } else {
                holder.swipeMenu.setBackgroundColor(holder.content.getResources().getColor(R.color.input_bg));
            }

            // The divider is hidden on the last row of each group, using the same test as the
            // bottom corners.
            holder.divider.setVisibility((position == serverInfoList.size() - 1
                    || serverInfoList.get(position + 1).isFromAssAccount())
                    ? View.GONE : View.VISIBLE);
            // Only manually added entries can be swiped open for deletion.
            holder.swipeMenu.setSwipeEnable(!info.isFromAssAccount());
            // The throttled click opens a confirm dialog. Its button titles are cancel and then
            // sure, so index 1 is the confirm button.
            AndroidUtil.throttleFirstClick(holder.delete, (View v) -> {
               List<String> mTitles = new ArrayList<>();
                mTitles.add(getActivity().getString(R.string.common_cancel));
                mTitles.add(getActivity().getString(R.string.common_sure));
                CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
                cmpDialogEntity.setTitle(getActivity().getString(R.string.common_confirm));
                cmpDialogEntity.setButtonTitles(mTitles);
                cmpDialogEntity.setMessage(getActivity().getString(R.string.server_delete_message));

                CMPDialogUtile.showAlertView(getActivity(), cmpDialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                    @Override
                    public void buttonOnClick(Dialog dialog, int position) {
                        if (position == 1) {
                            if (mListener != null) {
                                // Deletes the VPN data for the server, then asks the host to
                                // delete the entry by its pKey. The list on screen is not changed
                                // here.
                                GarsaDexVPNUtils.getInstance().deleteVPN(info.getServerID());
                                mListener.deleteServerInfo(info.getpKey());
                            }
                        }
                    }

                    @Override
                    public void dismiss() {

                    }
                });
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return serverInfoList == null ? 0 : serverInfoList.size();
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {

            //注意这里使用getTag方法获取数据
            if (mOnItemClickListener != null) {
                Object tag = v.getTag();
                // A view with no tag, such as an arrow on a row that never received a pKey, is
                // ignored.
                if (tag == null) {
                    return;
                }
                if (tag instanceof ServerInfo) {
                    mOnItemClickListener.onItemClick(v, (ServerInfo) tag);
                } else {
                    // Any tag that is not a ServerInfo is treated as a pKey and passed on as a
                    // string.
                    mOnItemClickListener.onItemEdit(v, tag.toString());
                }
            }
        }
    }
}
