/*
 * Shows the stored server sites in a list, lets the user pick one, and on save connects the VPN,
 * then checks that the server answers before storing it and closing the host activity.
 * onCreateView loads the list from ServerInfoManager and remembers the entry flagged in use in
 * currServerInfo. SiteListAdapter then sorts that same list so manual entries come before
 * associated-account ones, and it sends row and arrow clicks back through
 * OnRecyclerViewItemClickListener. The host activity must implement ServerSiteOperatListener,
 * which receives add, view and back requests. On save, the path runs bindVPN's callback, then
 * checkServer, then verifyServerInUse, setServerInfo, certificate and language refresh, and the
 * update check, and finally finishes the activity with result 1.
 */
package com.rentedex.cmp.ui.serversite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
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

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.ui.serversite.listener.ServerSiteOperatListener;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择服务站点列表
 */
public class ServerSiteListFragment extends Fragment implements android.view.View.OnClickListener {
    private RecyclerView recyclerView;
    private TitledLinearLayout titledLL;
    private SiteListAdapter mAdapter = null;
    /**
     * The same list object is held by the adapter, which sorts it in place; the row click handler
     * walks it to clear every isUse flag.
     */
    private List<ServerInfo> lists = null;
    /**
     * Stays null when no stored entry is flagged in use; pressing save then only calls back
     * instead of connecting.
     */
    private ServerInfo currServerInfo = null;//当前选择的服务器
    private ServerSiteOperatListener mListener;

    public ServerSiteListFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all data is read from ServerInfoManager when the view is created.
     */
    public static ServerSiteListFragment newInstance() {
        return new ServerSiteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_select, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_server_select);
        // The layout's root view must be a TitledLinearLayout, or this cast throws
        // ClassCastException.
        titledLL = (TitledLinearLayout) view;
        titledLL.getRightDefaultTv().setText(R.string.server_tv_add);
        titledLL.getRightDefaultTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.addServerSite(false);
                }
            }
        });
        titledLL.getBackLL().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.back();
                }
            }
        });
        titledLL.getTitleTv().setText(R.string.server_select_title);
        Button btn = (Button) view.findViewById(R.id.btn_server_select_save);
        btn.setOnClickListener(this);
        // Tints the save button background with the theme colour using SRC_ATOP, so the drawable's
        // shape is kept and only its colour changes.
        Drawable drawable = getResources().getDrawable(R.drawable.btn_login);
        titledLL.setDefTextColor(getResources().getColor(R.color.theme_bgc));
        drawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btn.setBackground(drawable);

        //设置布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        lists = ServerInfoManager.getServerInfoList();//获取服务地址并设置adapter
        currServerInfo = null;
        // If several entries are flagged in use, the last one in list order wins; if none is,
        // currServerInfo stays null.
        for (ServerInfo s : lists) {
        	if(s.isUse())
        		currServerInfo = s;
        }
        // The adapter constructor reorders lists, so after this line the list order is manual
        // entries first, then associated-account ones.
        mAdapter = new SiteListAdapter(lists);
        mAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, ServerInfo serverInfo) {
                // Keeps single selection in memory only: every flag is cleared, then the clicked
                // one is set, and nothing is written to ServerInfoManager until a save succeeds.
                for (ServerInfo info : lists) {
                    info.setUse(false);
                }
                serverInfo.setUse(true);
                currServerInfo = serverInfo;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemEdit(View v, String pKey) {
                if (mListener != null) {
                    mListener.viewServerInfo(pKey);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise the fragment fails at attach time with a
        // RuntimeException.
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
        // Cleared so later callbacks, which all check for null, no longer reach a destroyed host.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_server_select_save) {
            // Saving goes ahead only when an entry is selected; with no selection the button just
            // calls back.
            if (mListener != null && currServerInfo != null) {
                CMPCheckUpdate.clearOptionalUpdateFlag();//深信服VPN对接登录之前先清除可选升级标记
                // The VPN settings are looked up by the selected server's ID; when none exist, all
                // four bind arguments are passed as null.
                VPNInfoData vpn = GarsaDexVPNUtils.getInstance().getVPN(currServerInfo.getServerID(), getActivity());
                // A one-element array lets the anonymous callbacks create and later close the
                // dialog, since a captured local must be effectively final.
                final Dialog[] dialog = {null};
                GarsaDexVPNUtils.getInstance().bindVPN(
                        vpn == null ? null : vpn.spaCode,
                        vpn == null ? null : vpn.urlVPN,
                        vpn == null ? null : vpn.userNameVPN,
                        vpn == null ? null : vpn.pwVPN,
                        new M3VPNContract.M3SFAuthResultListener() {
                            @Override
                            public void onAuthResultCallback(boolean success, long resultCode, String msg, String extensions_info) {
                                // The callback can arrive after the fragment has lost its
                                // activity; the result is then dropped.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // Moves onto the UI thread because the dialog and toasts are
                                // touched here.
                                activity.runOnUiThread(() -> {
                                    AndroidKt.safetyDismiss(dialog[0]);
                                    if (success) {
                                        checkServer();//验证服务器是否通
                                    } else {
                                        // CODE_NO_VPN is handled like success; any other failure
                                        // only shows the message and leaves the user on this
                                        // screen.
                                        if (M3VPNContract.CODE_NO_VPN == resultCode) {
                                            //-1111 时跳过vpn，直接验证服务器
                                            checkServer();
                                        } else {
                                            ToastCommonUtil.showToast(msg);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAuthProgress(int progress, long resultCode, String msg, String extensions_info) {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(() -> {
                                    // The login dialog is closed, and further progress display is
                                    // handed to needProgress with the same activity.
                                    AndroidKt.safetyDismiss(dialog[0]);
                                    GarsaDexVPNUtils.getInstance().needProgress(progress, msg, activity);
                                });
                            }

                            @Override
                            public void onPreShowDialog(boolean showProgress) {
                                if (showProgress) {
                                    // Creates the dialog at most once, so repeated onPreShowDialog
                                    // calls do not stack dialogs.
                                    if (dialog[0] == null) {
                                        dialog[0] = CMPDialogUtile.showProgressDialog(getActivity(), getResources().getString(R.string.vpn_login_hint), true);
                                    }
                                }
                            }
                        });
            } else if (mListener != null) {
                mListener.back();
            }
        }
    }

    /**
     * Requires currServerInfo to be non-null; it is only reached from the save path, which checks
     * that first.
     */
    private void checkServer() {
        final Dialog progressDialog = CMPDialogUtile.showProgressDialog(getActivity());
        // Cancelling the progress dialog aborts the running HTTP request.
        progressDialog.setOnCancelListener(dialog -> OkHttpRequestUtil.cancelRequest());
        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.context = getActivity();
        // Only the selected entry's base URL is probed.
        params.urls = new String[]{currServerInfo.getBaseUrl()};
        params.contextPath = currServerInfo.getContextPath();
        params.verifyInUseResult = new ServerSiteCheckUtil.VerifyInUseResult() {
            @Override
            public void onUse(String url, String result) {
                //usable
                ServerInfo serverInfo = ServerSiteCheckUtil.getUpdateServerInfo(currServerInfo, ServerSiteCheckUtil.getServerBeanFromResult(
                        currServerInfo.getScheme(),
                        currServerInfo.getHost(),
                        currServerInfo.getPort(),
                        currServerInfo.getHint(),
                        result));
                if (serverInfo == null) {
                    progressDialog.dismiss();//取消显示进度
                    AndroidUtil.toastShort(getString(R.string.server_url_error));
                    return;
                }

                // On success, stores the merged entry, then refreshes certificates and the
                // language list, then checks for an app update; the progress dialog stays open
                // until the update listener closes it or the activity finishes.
                ServerInfoManager.setServerInfo(serverInfo);
                CertificatesHelper.reFreshCertificates();
                LanguageUtil.reFreshLocalServerIntersectionLanguages(LanguageUtil.getServerLanguageList());
                CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
                    @Override
                    public void isDownloadFinish(boolean b) {
                        Activity activity = getActivity();
                        // Only a live activity is finished; it has its language context reapplied
                        // first and returns result code 1 to its caller.
                        if (activity != null && !activity.isDestroyed()) {
                            LanguageUtil.attachBaseContext(activity);
                            activity.setResult(1);
                            activity.finish();
                        }
                    }

                    @Override
                    public void isDownloadStart() {
                        // Closes the progress dialog once a download begins, checking isShowing so
                        // an already closed dialog is left alone.
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();//取消显示进度
                        }
                    }

                    @Override
                    public void isDownloadError(int i) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isDestroyed()) {
                            // The toast is posted to the UI thread, while the dialog below is
                            // cancelled whether or not the activity is still alive.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastCommonUtil.showToast(getString(R.string.app_download_fail_tip));
                                }
                            });
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();//取消显示进度
                        }
                    }
                });


            }

            @Override
            public void onError(int code, String msg) {
                Activity activity = getActivity();
                // The error is shown and the dialog dismissed only while the activity is alive.
                if (activity != null) {
                    if (!activity.isDestroyed()) {
                        ToastCommonUtil.showToast(msg);
                        progressDialog.dismiss();//取消显示进度
                    }
                }
            }
        };
        // Starts the check; the outcome comes back later through verifyInUseResult.
        ServerSiteCheckUtil.verifyServerInUse(params);
    }

    /**
     * 显示服务地址数据绑定
     *
     */
    public class SiteListAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

        /**
         * This is the fragment's list itself, not a copy, so the sort and any flag changes are
         * seen by both.
         */
        public List<ServerInfo> serverInfoList = null;
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public SiteListAdapter(List<ServerInfo> pData) {
            serverInfoList = pData;
            //手动添加的排在前面，来自关联账号的排在后面
            Collections.sort(serverInfoList, new Comparator<ServerInfo>() {
                @Override
                public int compare(ServerInfo o1, ServerInfo o2) {
                    if (o1.isFromAssAccount() == o2.isFromAssAccount())
                        return 0;
                    if (o2.isFromAssAccount())
                        return -1;
                    else if (o1.isFromAssAccount())
                        return 1;
                    return 0;
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_server_select, parent, false);

            //将创建的View注册点击事件
            ViewHolder holder = new ViewHolder(view);
            // The adapter handles both row and arrow clicks itself, and onClick tells them apart
            // by the type of the view's tag.
            view.setOnClickListener(this);
            holder.imgSelect.setOnClickListener(this);
            // In right-to-left layouts the arrow is turned 180 degrees so it points the other way.
            if (DisplayUtil.isRTL())
                holder.imgSelect.setRotation(180);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ServerInfo item = serverInfoList.get(position);
            holder.tvUrl.setText(item.getBaseUrl());
            if(TextUtils.isEmpty(item.getHint())) {
                holder.tvHint.setVisibility(View.GONE);
            } else {
                holder.tvHint.setVisibility(View.VISIBLE);
                String note = getString(R.string.server_note);
                holder.tvHint.setText(String.format(note, item.getHint()));
            }
            // The checkbox only displays state; it changes only when a row click updates isUse and
            // the list is rebound.
            holder.cbSelect.setEnabled(false);
            holder.cbSelect.setClickable(false);
            if (item.isUse()) {
                holder.cbSelect.setChecked(true);
            } else {
                holder.cbSelect.setChecked(false);
            }
            // Associated-account entries get no edit arrow; manual entries carry their pKey on the
            // arrow so onClick sends it to onItemEdit.
            if (item.isFromAssAccount()) {
                holder.imgSelect.setVisibility(View.GONE);
            } else {
                holder.imgSelect.setVisibility(View.VISIBLE);
                holder.imgSelect.setTag(item.getpKey());
            }
            // The row's tag is the ServerInfo itself, which onClick uses to pick onItemClick.
            holder.itemView.setTag(item);

            // Headers mark where each group starts. For [B, D, A, C], B at position 0 gets the
            // manual header and A, whose previous item is manual, gets the associated header. If
            // every entry is associated, position 0 fails both tests and no header shows.
            boolean mNeedShowFromManual = position == 0;
            boolean mNeedShowFromAssAccount = position > 0 && !serverInfoList.get(position - 1).isFromAssAccount();
            if (mNeedShowFromManual && !item.isFromAssAccount()) {
                holder.tvFromType.setText(R.string.add_by_manual);
                holder.tvFromType.setVisibility(View.VISIBLE);
            } else if (mNeedShowFromAssAccount && item.isFromAssAccount()) {
                holder.tvFromType.setText(R.string.add_by_ass);
                holder.tvFromType.setVisibility(View.VISIBLE);
            } else {
                holder.tvFromType.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list instead of throwing.
            return serverInfoList == null ? 0 : serverInfoList.size();
        }

        /**
         * 设置item的监听事件的接口
         *
         * @param listener OnRecyclerViewItemClickListener
         */
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * RecyclerView的item的点击事件
         */
        @Override
        public void onClick(View v) {
            //注意，此处动态设置监听事件的回调，点击某个item后，找到该view的tag，找到相应的数据源做出相应的操作
            if (mOnItemClickListener != null) {
                Object tag = v.getTag();
                // A view with no tag is ignored; any tag other than a ServerInfo is treated as a
                // pKey string.
                if(tag == null){
                    return;
                }
                if(tag instanceof ServerInfo) {
                    mOnItemClickListener.onItemClick(v, (ServerInfo) tag);
                }else{
                    mOnItemClickListener.onItemEdit(v, tag.toString());
                }
            }
        }
    }

    /**
     * The checkbox drawable is built here: in the checked state the icon and mask layers are both
     * tinted with the theme colour; otherwise a plain not-selected icon is shown.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUrl;
        public CheckBox cbSelect;
        public TextView tvHint;
        public ImageView imgSelect;
        public TextView tvFromType;//标记type

        public ViewHolder(View itemView) {
            super(itemView);
            tvFromType = (TextView) itemView.findViewById(R.id.from_type);
            tvUrl = (TextView) itemView.findViewById(R.id.tv_server_select_url);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_server_select);
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.login_icon_server_select);
            drawable.setColorFilter(itemView.getContext().getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
            Drawable drawable_mask = itemView.getResources().getDrawable(R.drawable.login_icon_server_mask);
            drawable_mask.setColorFilter(itemView.getContext().getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
            LayerDrawable layerDrawableChecked = new LayerDrawable(new Drawable[]{drawable, drawable_mask});
            Drawable drawable_not_select = itemView.getResources().getDrawable(R.drawable.login_icon_server_not_select);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, so the empty set, which
            // matches every state, has to be added after the checked one.
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawableChecked);
            stateListDrawable.addState(new int[]{}, drawable_not_select);

            cbSelect.setButtonDrawable(stateListDrawable);
            tvHint = (TextView) itemView.findViewById(R.id.tv_server_select_hint);
            imgSelect = (ImageView) itemView.findViewById(R.id.iv_server_select_right);
        }
    }

    /**
     * 自定义item的监听事件
     */
     public interface OnRecyclerViewItemClickListener {
        /**
         * Called for a whole-row click with that row's entry; onItemEdit is used for arrow clicks
         * instead.
         */
        void onItemClick(View view, ServerInfo serverInfo);

        /**
         * 点击item Edit
         *
         * @param view item view
         * @param pkey pkey
         */
        void onItemEdit(View view, String pkey);
    }
}
