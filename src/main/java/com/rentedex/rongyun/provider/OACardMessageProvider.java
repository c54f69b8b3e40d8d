/*
 * Renders OA card chat messages. bindView fills a reused row with a title, either key/value rows
 * or an image, the source app name and icon, and a row of quick-process buttons. The button list
 * for each message is loaded once by getQuickProcess, either built locally for category "109" or
 * fetched from the server, and then handed to showQuickProcess, which does its view work on the
 * main thread. The message object holds the shared state: the fetched flag, the attitudes and the
 * handle params. ViewHolder.content lets late callbacks ignore a row that now shows another
 * message, and button clicks open a meeting, open the card page or submit the chosen attitude.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.ui.main.utile.ConversationAppUtils;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.meeting.InstantMeetingActivity;
import com.rentedex.meeting.InstantMeetingUtil;
import com.rentedex.rongyun.event.CMPQuickProcessAppearEvent;
import com.rentedex.rongyun.message.OACardMessage;
import com.rentedex.rongyun.utile.CardMessageUtil;
import com.rentedex.uc.AppContext;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this provider as the renderer for OACardMessage content in the IM kit's message list.
 */
@ProviderTag(messageContent = OACardMessage.class)
public class OACardMessageProvider extends IContainerItemProvider.MessageProvider<OACardMessage> {

    /**
     * Views looked up once in newView and kept as the row's tag; bindView, showQuickProcess and
     * the quick-process success callback all read the holder back through getTag.
     */
    class ViewHolder {
        LinearLayout bg;//整个卡片
        TextView title;//卡片标题
        //动态数据列表区域
        LinearLayout contentLayout;

        ImageView contentImage;//卡片内容图片（有动态数据时显示）
        ImageView titleImage;// 标题旁的图片（无动态数据时显示）
        ImageView iconImage;//来源图标
        TextView appName;//来源app名称
        GridLayout quickProcessGrid;//快速处理按钮列表
        /**
         * showQuickProcess compares this by identity, so async results for an earlier binding are
         * dropped instead of being drawn into a recycled row.
         */
        OACardMessage content;//当前绑定的消息
    }

    @Override
    public View newView(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.message_oa_card, null);
        ViewHolder host = new ViewHolder();
        host.bg = view.findViewById(R.id.message_oa_card);
        host.title = view.findViewById(R.id.oa_card_title);
        host.contentLayout = view.findViewById(R.id.oa_card_content_layout);
        host.contentImage = (ImageView) view.findViewById(R.id.oa_card_content_pic);
        host.titleImage = (ImageView) view.findViewById(R.id.oa_card_pic);
        host.iconImage = (ImageView) view.findViewById(R.id.oa_card_app_icon);
        host.appName = (TextView) view.findViewById(R.id.oa_card_app_name);
        host.quickProcessGrid = view.findViewById(R.id.quick_process_grid);

        // The tag must stay a ViewHolder, because later code casts getTag() to it without
        // checking.
        view.setTag(host);
        return view;
    }

    @Override
    public void bindView(View v, int position, OACardMessage content, UIMessage message) {

        if (content == null) {
            return;
        }
        // Assumes v was created by newView, so its tag is a ViewHolder.
        ViewHolder holder = (ViewHolder) v.getTag();
        int paddingLeft = DensityUtil.dip2px(8);
        // Sent cards use the right-hand file bubble; received cards use the left bubble with 8dp
        // of left padding.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.bg.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            holder.bg.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            holder.bg.setPadding(paddingLeft, 0, 0, 0);

        }

        if (content.getMessageContent() != null) {
            holder.title.setText(content.getMessageContent().toString());
        } else {
            holder.title.setText("");
        }

        // Cleared on every bind, or rows from the message previously shown in this recycled view
        // would remain.
        holder.contentLayout.removeAllViews();
        //有动态数据列表时显示列表和内容图片
        if (content.getDynamicData() != null && content.getDynamicData().size() != 0 ) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.contentImage.setVisibility(View.GONE);
            holder.titleImage.setVisibility(View.GONE);
            if (content.getImageUrl() != null) {
                holder.contentImage.setVisibility(View.VISIBLE);
                GlideUtils.loadWithSession(v.getContext(), content.getImageUrl(), holder.contentImage, false);
            }
            for (OACardMessage.ZxKeyValueBO dynamicData : content.getDynamicData()) {
                LinearLayout keyValue = new LinearLayout(v.getContext());
                keyValue.setOrientation(LinearLayout.HORIZONTAL);
                // The separator is dropped when either side is empty, so a lone key or value shows
                // no dangling ": ".
                String contentKeyValue=": ";
                if(TextUtils.isEmpty(dynamicData.getKey())||TextUtils.isEmpty(dynamicData.getValue())){
                    contentKeyValue="";
                }
                String key = dynamicData.getKey()==null?"":dynamicData.getKey();
                String value = dynamicData.getValue()==null?"":dynamicData.getValue();
                // In category "109" an empty value is replaced by the rong_un_setting string and
                // the separator comes back. Example: key "Room" with value "" shows "Room: " plus
                // that string rather than just "Room".
                if(TextUtils.isEmpty(value)&&"109".equals(content.getMessageCategory())){
                    value = v.getContext().getString(R.string.rong_un_setting);
                    contentKeyValue = ": ";
                }
                // A null key became "" above, so no key view is added and the row holds only the
                // value.
                if(!TextUtils.isEmpty(key)){
                    TextView keyTextView = new TextView(v.getContext());
                    keyTextView.setText(key+contentKeyValue);
                    keyTextView.setTextColor(v.getContext().getResources().getColor(cn.jzvd.R.color.sup_fc1));
                    keyTextView.setTextSize(14);
                    keyTextView.setLines(1);
                    keyTextView.setEllipsize(TextUtils.TruncateAt.END);
                    keyValue.addView(keyTextView);
                }
                if(!TextUtils.isEmpty(value)) {
                    TextView valueTextView = new TextView(v.getContext());
                    valueTextView.setText(value);
                    valueTextView.setTextColor(v.getContext().getResources().getColor(cn.jzvd.R.color.cont_fc_no_black));
                    valueTextView.setTextSize(14);
                    valueTextView.setLines(1);
                    valueTextView.setEllipsize(TextUtils.TruncateAt.END);
                    keyValue.addView(valueTextView);
                }
                // 4dp of bottom padding spaces the rows apart.
                keyValue.setPadding(0,0,0,DisplayUtil.dip2px(4));
                holder.contentLayout.addView(keyValue);
            }

        } else {//没有动态数据，就显示标题右边的图片
            // With no dynamic rows, the image, if any, goes beside the title and the row list is
            // hidden.
            holder.contentLayout.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.titleImage.setVisibility(View.GONE);
            if (content.getImageUrl() != null) {
                holder.titleImage.setVisibility(View.VISIBLE);
                GlideUtils.loadWithSession(v.getContext(), content.getImageUrl(), holder.titleImage, false);
            }
        }

        //设置来源应用名称
        Map appInfo = ServerAppInfoManager.getAppInfoByIdAndType(content.getMessageCategory(), "default");
        // The app name comes from the message's own name first, then "appName" in the server app
        // info for the category, then ConversationAppUtils for the category.
        if (!TextUtils.isEmpty(content.getAppName())) {
            holder.appName.setText(content.getAppName());
        } else {
            if (appInfo != null && appInfo.containsKey("appName")) {
                holder.appName.setText((String) appInfo.get("appName"));
            } else {
                holder.appName.setText(ConversationAppUtils.getInstance().getConversationApp(content.getMessageCategory()).getName());
            }
        }
        //设置来源图标
        if (!TextUtils.isEmpty(content.getAppIconUrl())) {
            holder.iconImage.setVisibility(View.VISIBLE);
            // An icon path from the message is joined to getServerurlForRentedex(), while one from
            // app info is joined to getServerurl(). The two bases are not interchangeable.
            GlideUtils.loadWithSession(v.getContext(), ServerInfoManager.getServerInfo().getServerurlForRentedex() + content.getAppIconUrl(), holder.iconImage);
        } else {
            // The icon falls back to a non-empty "iconUrl" from the app info and is hidden when
            // neither source has one.
            if (appInfo != null && appInfo.containsKey("iconUrl") && !TextUtils.isEmpty((String) appInfo.get("iconUrl"))) {
                holder.iconImage.setVisibility(View.VISIBLE);
                GlideUtils.loadWithSession(v.getContext(), ServerInfoManager.getServerInfo().getServerurl() + appInfo.get("iconUrl"), holder.iconImage);
            } else {
                holder.iconImage.setVisibility(View.GONE);
            }
        }

        // Set before the fetch starts so the identity check in showQuickProcess matches this
        // binding.
        holder.content = content;
        holder.quickProcessGrid.setVisibility(View.VISIBLE);
        //判断是否需要请求快速处理接口
        if (!content.isGetQuickPro()) {
            content.setGetQuickPro(true);
            getQuickProcess(content, v);
        } else {
            showQuickProcess(content, v);
        }
    }


    /**
     * Can be called from HTTP callbacks, so every view change is posted to the main looper. The
     * first post clears the grid. The view and attitude checks then run on the calling thread, and
     * if any fails the grid stays empty. Otherwise a second post, queued after the clear, builds
     * one button per attitude.
     */
    private void showQuickProcess(OACardMessage content, View view) {

        if (view == null) {
            return;
        }
        runInMainThread(() -> {
            ViewHolder host = (ViewHolder) view.getTag();
            // Skips the clear when the row has been rebound to another message.
            if (host.content != content) {
                return;
            }
            host.quickProcessGrid.removeAllViews();
        });
        // An empty or null attitude list means no buttons. This includes the cleared list after a
        // successful submit.
        if (!view.isEnabled() || view.getVisibility() != View.VISIBLE || content == null || content.getAttitudes() == null
                || content.getAttitudes().size() == 0) {
            return;
        }
        runInMainThread(() -> {
            ViewHolder host = (ViewHolder) view.getTag();
            if (host.content != content) {
                return;
            }

            for (int i = 0; i < content.getAttitudes().size(); i++) {
                OACardMessage.Attitude a = content.getAttitudes().get(i);
                TextView tv = new TextView(view.getContext());
                tv.setText(a.display);
                tv.setTextColor(tv.getResources().getColor(cn.jzvd.R.color.theme_bgc));
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(view.getContext().getResources().getDrawable(R.drawable.corners_12_white_bg));
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                // Each button is 77.3dp wide, and every button after the first gets a 10dp left
                // margin.
                lp.width = DisplayUtil.dip2px(77.3f);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (i != 0) {
                    lp.leftMargin = DisplayUtil.dip2px(10);
                }
                tv.setPadding(DisplayUtil.dip2px(5), DisplayUtil.dip2px(5), DisplayUtil.dip2px(5), DisplayUtil.dip2px(5));
                tv.setLayoutParams(lp);
                // Each listener captures its own attitude a, so the click acts on the button that
                // was tapped.
                tv.setOnClickListener(v -> {
                    onQuickProcessButtonClick(content, a, view);
                });
                host.quickProcessGrid.addView(tv);
            }

            // 通知快速处理按钮已显示
            RongContext.getInstance().getEventBus().post(new CMPQuickProcessAppearEvent());
        });
    }

    /**
     * The action depends on the attitude's operation. "tx109" opens the meeting, "pierce" opens
     * the card page, and anything else, including the "" that optString gives when it is absent,
     * submits the attitude to the server.
     */
    private void onQuickProcessButtonClick(OACardMessage content, OACardMessage.Attitude a, View view) {
        if ("tx109".equals(a.operation)) {
            openTXMessageCard(a);
            return;
        }
        if ("pierce".equals(a.operation)) {
            openMessageCard(view, content);
            return;
        }
        quickProcess(content, a, view);
    }

    /**
     * A new main-looper Handler is made on each call. Runnables posted from any thread run later,
     * in the order they were posted.
     */
    private void runInMainThread(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    /**
     * Writes four fields into the message's stored handle params, replacing them on repeat clicks,
     * and posts the JSON string. Success requires status "successed" and data.success true. The
     * attitudes are then cleared, so later binds show no buttons, and the success dialog is shown
     * for 1000.
     */
    private void quickProcess(OACardMessage content, OACardMessage.Attitude a, View view) {
        JSONObject handleParam = content.getAttitudeHandleParams();
        try {
            handleParam.put("attitude", a.value);
            handleParam.put("attitudeKey", a.key);
            handleParam.put("feedbackFlag", a.value);
            handleParam.put("messageCategory", content.getMessageCategory());

            CardMessageUtil.quickProcess(handleParam.toString(),
                    new CMPStringHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject json = new JSONObject(s);
                                String status = json.getString("status");
                                // getBoolean and getString throw when a field is missing, so an
                                // incomplete reply ends up in the catch and only shows the failure
                                // toast.
                                boolean success = json.getJSONObject("data").getBoolean("success");
                                String message = json.getJSONObject("data").getString("msg");

                                runInMainThread(() -> {
                                    // On a failed result the server's msg is shown if non-empty,
                                    // otherwise deal_fail, and then the card page is opened.
                                    if (!"successed".equals(status) || !success) {
                                        ToastCommonUtil.showToast(TextUtils.isEmpty(message) ? view.getContext().getString(R.string.deal_fail) : message);
                                        openMessageCard(view, content);

                                    } else {
                                        content.setAttitudes(null);
                                        ((ViewHolder) view.getTag()).quickProcessGrid.setVisibility(View.GONE);
                                        CMPDialogUtile.showSuccessDialog(view.getContext(), view.getContext().getString(R.string.deal_success), true, 1000);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runInMainThread(() -> {
                                    ToastCommonUtil.showToast(view.getContext().getString(R.string.deal_fail));
                                });

                            }

                        }

                        @Override
                        public void onError(JSONObject errorResponse) {
                            runInMainThread(() -> {
                                ToastCommonUtil.showToast(view.getContext().getString(R.string.deal_fail));
                            });
                        }
                    }
            );

        } catch (JSONException e) {
            e.printStackTrace();
            runInMainThread(() -> {
                ToastCommonUtil.showToast(view.getContext().getString(R.string.deal_fail));
            });

        }
    }

    /**
     * Fills content's attitudes and then always calls showQuickProcess, including on parse errors
     * and HTTP errors. On those paths the stored list is left unchanged.
     */
    private void getQuickProcess(OACardMessage content, View view) {
        if ("109".equals(content.getMessageCategory())) {
            List<OACardMessage.Attitude> attitudes = new ArrayList<>();
            long createDate;
            try {
                // A null or non-numeric createDate becomes 0. The time gap is then huge, so no
                // meeting button is added.
                createDate = Long.valueOf(content.getCreateDate());
            } catch (Exception e) {
                createDate = 0L;
            }
            // The window is 30 × 60 × 1000 = 1,800,000 ms on either side of now, because of abs.
            // Example: a card created 10 minutes ago gives 600,000, which is within the window, so
            // the button is added.
            if (Math.abs((System.currentTimeMillis() - createDate)) <= 30 * 60 * 1000) {
                OACardMessage.Attitude a = new OACardMessage.Attitude();
                a.display = InstantMeetingActivity.getUsString(view.getContext(), cn.jzvd.R.string.meeting_text_enter);
                a.key = "key";
                a.value = "value";
                a.operation = "tx109";
                // Carries the card's JSON, which openTXMessageCard parses for the meeting number,
                // password and link.
                a.operationData = content.getMessageCard();
                attitudes.add(a);
            }
            // An empty list is still stored, so later binds skip the request and showQuickProcess
            // just clears the grid.
            content.setAttitudes(attitudes);
            content.setAttitudeHandleParams(null);
            showQuickProcess(content, view);
        } else {
            CardMessageUtil.getQuickProcessList(content.getAppId(), content.getMessageCategory(),
                    new CMPStringHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject json = new JSONObject(s);

                                // 请求拿到的 handleParams
                                JSONObject handleParam = json.getJSONObject("data").getJSONObject("handleParam");
                                // 快速处理的列表
                                JSONObject extParam = json.getJSONObject("data").getJSONObject("extParam");
                                // "attitude" holds a JSON array encoded as a string, so it is
                                // parsed a second time.
                                String attitude = extParam.getString("attitude");
                                JSONArray attitudes = new JSONArray(attitude);
                                List<OACardMessage.Attitude> list = new ArrayList<>();
                                for (int i = 0; i < attitudes.length(); i++) {
                                    OACardMessage.Attitude a = new OACardMessage.Attitude();
                                    a.display = attitudes.getJSONObject(i).getString("display");
                                    a.key = attitudes.getJSONObject(i).getString("key");
                                    a.value = attitudes.getJSONObject(i).getString("value");
                                    // operation and operationData are optional and default to "".
                                    a.operation = attitudes.getJSONObject(i).optString("operation");
                                    a.operationData = attitudes.getJSONObject(i).optString("operationData");
                                    list.add(a);
                                }
                                content.setAttitudes(list);
                                // quickProcess later adds to this object and submits it.
                                content.setAttitudeHandleParams(handleParam);
                                showQuickProcess(content, view);
                            } catch (Exception e) {
                                showQuickProcess(content, view);
                            }
                        }

                        @Override
                        public void onError(JSONObject errorResponse) {
                            showQuickProcess(content, view);
                        }
                    }
            );

        }
    }

    //会话列表摘要显示为[应用名称]
    @Override
    public Spannable getContentSummary(OACardMessage data) {
        // The summary uses the same name order as bindView, but the last fallback is the generic
        // mes_group_app string.
        String appName = "";
        if (!TextUtils.isEmpty(data.getAppName())) {
            appName = data.getAppName();
        } else {
            Map appInfo = ServerAppInfoManager.getAppInfoByIdAndType(data.getMessageCategory(), "default");
            if (appInfo != null && appInfo.containsKey("appName")) {
                appName = appInfo.get("appName").toString();
            } else {
                appName = SpeechApp.getInstance().getString(R.string.mes_group_app);
            }
        }

        // Example: app name "Approval" gives the summary "[Approval]".
        return new SpannableString("[" + appName + "]");
    }

    //处理短按点击事件，在点击时进入卡片详情页面
    @Override
    public void onItemClick(View view, int position, OACardMessage content, UIMessage message) {
        // A tap on the card opens the same page that the "pierce" button opens.
        openMessageCard(view, content);
    }

    /**
     * A mobileOpenStatus of 0 means the card has no page to open. Otherwise an app webview opens
     * with the category, the URL param and the "im-card" tag.
     */
    private void openMessageCard(View view, OACardMessage content) {
        if (content.getMobileOpenStatus() == 0) {
            return;
        }
        CMPIntentUtil.startAppWebview(
                view.getContext(),
                content.getMessageCategory(),
                content.getMobileUrlParam(),
                "im-card");

    }

    /**
     * Reads the meeting number, password and link from operationData. The link is rebuilt from the
     * number when it is empty, or when it is the literal "null" and a number exists. A password is
     * copied to the clipboard before the meeting opens. On malformed JSON nothing opens.
     */
    private void openTXMessageCard(OACardMessage.Attitude a) {
        try {
            JSONObject json = new JSONObject(a.operationData);
            String meetingNum = json.optString("meetingNum");
            String meetingPassword = json.optString("meetingPassword");
            String meetingLink = json.optString("meetingLink");
            if (TextUtils.isEmpty(meetingLink) || "null".equals(meetingLink) && !TextUtils.isEmpty(meetingNum)) {
                meetingLink = "https://meeting.tencent.com/p/" + meetingNum;
            }
            if (!TextUtils.isEmpty(meetingPassword)) {
                StringUtils.copyString(AppContext.getInstance().getBaseContext(), meetingPassword, "密码已复制剪贴板");
            }
            InstantMeetingUtil.openTXInstantMeeting(AppContext.getInstance().getBaseContext(), meetingNum, meetingPassword, meetingLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
