/*
 * Drives an SMS-code login tab: the user types an 11-digit mobile number, asks the server whether
 * that number may receive a code, solves an image captcha in a popup and then requests the SMS.
 * Control moves from the get-code label through isPhoneCanUse on a worker thread, then to a
 * MyLoadHandler message that opens the captcha dialog in Send_MSG. From there getImgCode loads the
 * picture and captures the response cookies into sessionid, and sendSms posts the number and
 * captcha text with those cookies. Server result codes become handler messages that write a hint
 * into the dialog, and a sent code starts a countdown on the get-code label. The isSending and
 * isCountDown flags gate repeat requests, and the LoginTabFragment overrides let the host read the
 * account and code and restyle, enable or relabel the fields.
 */
package com.rentedex.cmp.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.ListUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.OkHttpUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.ui.fragment.country.CountryActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.view.Smsdialog;
import com.rentedex.uc.common.StringUtils;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login tab whose account is the typed phone number and whose credential is the SMS code typed
 * into etVerify; getPassword stays empty and the verify-image hooks do nothing here.
 */
public class PhoneVerifyFragmentByMsg extends LoginTabFragment {

    private static final String tag = PhoneVerifyFragmentByMsg.class.getSimpleName();
    private View root;
    private ClearAbleEditText etPhoneNumber;
    private ClearAbleEditText etVerify;
    private TextView tvVerify;
    /**
     * Shows the dial prefix picked in CountryActivity; it is display only, since getAccount and
     * isMobilPhone read just the number field.
     */
    private TextView countryNum;
    /**
     * Captcha text read from the dialog when the user confirms; sendSms sends it as verifyCode.
     */
    private String ivVerifytxt;
    /**
     * Captcha image view inside mdialog, null until Send_MSG has run.
     */
    private ImageView ivVerify;
    /**
     * Number held while the view is absent: setAccountPassword stores it here, onCreateView copies
     * it into the field and then resets it to an empty string, and getAccount falls back to it
     * when the field is empty.
     */
    private String phoneNumber;
    /**
     * Hint line inside the captcha dialog where MyLoadHandler writes the reason a send was
     * refused.
     */
    private TextView backMsg;
    private Dialog dialog;
    private Smsdialog mdialog;
    Bitmap bitmap;
    /**
     * Message text from the isPhoneCanUse check; only the value success lets Send_MSG open the
     * captcha dialog, and any other text is shown as a toast.
     */
    public String isPhoneCanUse;
    public MyLoadHandler mHandler;
    /**
     * Cookie values taken from the captcha response; sendSms stops while this is null or empty and
     * replays each entry as a cookie header, so the captcha must be loaded before a send.
     */
    public List<String> sessionid;
    /**
     * What-codes for MyLoadHandler: 1001 to 1007 stand for refusal results of the SMS request,
     * ISBIND_CODE for a finished number check, CODE_success for a sent code and GETIMGNUM for a
     * loaded captcha.
     */
    private static final int GETIMGNUM = 9;
    private static final int SendSms_CODE_access = 1004;
    private static final int SendSms_CODE_ceiling = 1005;
    private static final int SendSms_CODE_senderror = 1003;
    private static final int SendSms_CODE_unauthorized = 1006;
    private static final int SendSms_CODE_multi = 1002;
    private static final int SendSms_CODE_error = 1007;
    private static final int SendSms_CODE_unbinding = 1001;
    private static final int ISBIND_CODE = 2001;
    private static final int CODE_success = 0;

    /**
     * True while the resend countdown runs; set on a sent code or a server wait order and cleared
     * when that countdown ends.
     */
    private boolean isCountDown;
    /**
     * True from the captcha confirm until the SMS request ends in any way; while either flag is
     * set, a click on the get-code label starts no new check.
     */
    private boolean isSending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root left from an earlier view is detached from its old parent before a new one is
        // inflated.
        if (root != null) {
            AndroidKt.safetyRemoveFromParent(root);
        }
        // Clears any stored session so the next captcha request goes out without an earlier
        // session.
        CookieManager.setSession(null);
        String tString;
        // Created here on the main thread, so the no-argument Handler delivers its messages on the
        // UI looper.
        mHandler = new MyLoadHandler();
        root = inflater.inflate(R.layout.fragment_login_tab_phone_verify, null, false);
        etPhoneNumber = root.findViewById(R.id.et_login_phone_num);
        etPhoneNumber.getEdit().setTextDirection(View.TEXT_DIRECTION_LTR);
        etVerify = root.findViewById(R.id.et_login_verify);
        tvVerify = root.findViewById(R.id.tv_login_verify);
        tvVerify.setVisibility(View.VISIBLE);
        tString = getTString(R.string.login_verify_get);
        tvVerify.setText(tString);
        countryNum = root.findViewById(R.id.country_num);
        // Reformats the number into groups of 3, 4 and 4 digits separated by spaces while keeping
        // the cursor near where the user typed.
        TextWatcher phoneWatcher=new TextWatcher() {
            // Text before the edit, compared with the new length to tell typing from deleting.
            String before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = etPhoneNumber.getSelectionStart();
                String text = s.toString().trim().replace(" ", "");
                // Spaces go at positions 3, 8, 13 and so on, because each inserted space shifts
                // the next group; for 13800138000 the loop makes 138 00138000, then 138 0013 8000,
                // and stops at i = 13.
                for (int i = 3; i < text.length(); i += 5) {
                    text = text.substring(0, i) + " " + text.substring(i);
                }
                // The watcher is removed around setText so the rewrite does not call
                // afterTextChanged again; it is added back further down.
                etPhoneNumber.removeTextChangedListener(this);
                etPhoneNumber.setText(text);
                // When typing at the end, or when the old cursor lies past the reformatted text,
                // the cursor goes to the end of the new text.
                if (before.length() < s.length() && index == s.length() || (index > text.length())) {
                    index = text.length();
                }
                // Positions 4, 9 and 14 sit just after a separator; the cursor steps past it
                // forward when the text grew and back over it when the text shrank.
                if (index % 5 == 4) {
                    if (before.length() < s.length()) {
                        index++;
                    } else {
                        index--;
                    }
                }
                etPhoneNumber.setSelection(index);
                // Each edit tells the host whether both the number and the code are filled.
                if (inputRightListener != null) {
                    inputRightListener.isInputRight(isInputRight());
                }
                boolean b = text.equals(before.trim());
                if (!b) {
                    setVerifyVisible(false);
                }
                etPhoneNumber.addTextChangedListener(this);
                root.findViewById(R.id.verify_divider).setVisibility(View.VISIBLE);
                tvVerify.setVisibility(View.VISIBLE);
                // The label returns to its get-code text only when no send or countdown owns it,
                // so the countdown text is not overwritten by typing.
                if (!isSending && !isCountDown) {
                    tvVerify.setText(getTString(R.string.login_verify_get));
                }

            }
        };
        etPhoneNumber.addTextChangedListener(phoneWatcher);

        // The code field only re-reports the combined input state to the host.
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputRightListener != null) {
                    inputRightListener.isInputRight(isInputRight());
                }
            }
        });
        // Opens the country list with request code 12, which onActivityResult matches.
        countryNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CountryActivity.class);
                PhoneVerifyFragmentByMsg.this.startActivityForResult(intent, 12);

            }
        });
        // Clicks are throttled by throttleFirstClick. An empty number or one rejected by
        // isMobilPhone gives a toast; otherwise the server check runs on a new thread, and during
        // a send a sending toast appears. During a countdown a click does nothing.
        AndroidUtil.throttleFirstClick(tvVerify, v -> {
            if (etPhoneNumber.getText().length() <= 0) {
                String tString1 = getTString(R.string.server_hint_user_phoneNumber);
                AndroidUtil.toastShort(tString1);
            } else if (!isMobilPhone(etPhoneNumber.getText().toString())) {
                String tString1 = getTString(R.string.login_sms_login_phone_error);
                AndroidUtil.toastShort(tString1);
            } else if (!isSending && !isCountDown) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isPhoneCanUse();
                    }
                }).start();
            } else if (isSending) {
                String tString1 = getTString(R.string.sending);
                AndroidUtil.toastShort(tString1);
            }
        });
        // A number passed to setAccountPassword before the view existed is applied now and the
        // holder is emptied.
        if (phoneNumber != null) {
            etPhoneNumber.setText(phoneNumber);
        }
        phoneNumber = "";

        // Integer.MIN_VALUE is treated as no color chosen yet; a color saved earlier by
        // setTextStyle is applied to the newly inflated fields.
        if (textColor != Integer.MIN_VALUE) {
            etPhoneNumber.setTextColor(textColor);
            etVerify.setTextColor(textColor);
        }
        //设置光标位置
        dealguangbiao();
        // Hints are filled only after the fields are bound, since refreshLanguage returns early
        // while etPhoneNumber is null.
        refreshLanguage();

        return root;
    }

    /**
     * Runs on the UI thread from the ISBIND_CODE message. With a success verdict it opens the
     * captcha dialog, loads the first image and wires the refresh, confirm and cancel actions; any
     * other verdict text is shown as a toast.
     */
    public void Send_MSG() {
        if ("success".equals(isPhoneCanUse)) {
            mdialog = new Smsdialog(getActivity());
            mdialog.show();
            // The width is set to 90% of the display width after show(); on a 1080-pixel-wide
            // display the dialog becomes 972 pixels wide.
            Display display = mdialog.getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = mdialog.getWindow().getAttributes();

            lp.width = (int) (display.getWidth() * 0.9);
            mdialog.getWindow().setAttributes(lp);
            backMsg = mdialog.findViewById(R.id.iv_login_back);
            ivVerify = mdialog.findViewById(R.id.iv_login_verify);
            ivVerify.performClick();
            ivVerify.setVisibility(View.VISIBLE);
            // The captcha is fetched at once, so sessionid is filled before the user can confirm.
            if (!StringUtils.isEmpty("/rentedex/rest/authentication/captcha")) {
                getImgCode("/rentedex/rest/authentication/captcha");
            }
            // Tapping the picture loads a new captcha, which also replaces sessionid with the
            // cookies of the new response.
            ivVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty("/rentedex/rest/authentication/captcha")) {
                        getImgCode("/rentedex/rest/authentication/captcha");
                    }
                }
            });
            // An empty captcha only writes a hint into the dialog; otherwise isSending is set and
            // sendSms runs straight away.
            mdialog.mBtnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivVerifytxt = mdialog.mEtPasswd.getText().toString();
                    if (StringUtils.isEmpty(ivVerifytxt)) {
                        String iv_null = PhoneVerifyFragmentByMsg.this.getString(R.string.login_sms_graph_ver_input_null);
                        backMsg.setText(iv_null);
                    } else {
                        isSending = true;
                        // The progress dialog appears only if the send is still running after 500
                        // ms; a fast result clears isSending first, so the delayed check shows
                        // nothing, and a dialog already showing is not duplicated.
                        AndroidUtil.delayThenRunOnUiThread(500L, PhoneVerifyFragmentByMsg.this, () -> {
                            if (isSending) {
                                if (dialog == null || !dialog.isShowing()) {
                                    String tString = getTString(R.string.sending);
                                    dialog = CMPDialogUtil.showProgressDialog(getActivity(), tString);
                                }
                            }
                        });
                        sendSms();
                    }
                }
            });
            mdialog.mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mdialog.dismiss();
                }
            });
        } else {
            AndroidUtil.toastShort(isPhoneCanUse);
        }
    }

    /**
     * Common failure exit: shows the message, releases the isSending gate so the label accepts
     * clicks again, and closes the captcha and progress dialogs if they are showing.
     */
    private void onSendError(String msg) {
        AndroidUtil.toastShort(msg);
        isSending = false;
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void loopList(ArrayList<LoginUtile.CloudServerInfo> list, int index, String msg) {
        if (index >= list.size()) {
            AndroidUtil.toastShort(msg);
            return;
        }
        LoginUtile.CloudServerInfo info = list.get(index);
        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.urls = info.addr_m3.split(",");
        params.context = getContext();
        params.addType = "fromCloud";
        params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
            @Override
            public void onSuccess(ServerInfoRealmObject serverInfoRealmObject) {
                boolean canSms = false;
                try {
                    String json = serverInfoRealmObject.getJsonString();
                    CMPCheckUpdate.Result result = GsonUtil.fromJson(json, CMPCheckUpdate.Result.class);
                    String jsonData = result.getData().getProductEdition().toString();
                    UrlInterceptParserUtil.V5Product data = GsonUtil.fromJson(jsonData, UrlInterceptParserUtil.V5Product.class);
                    canSms = "1".equals(data.canUseSMS);
                } catch (Exception ignore) {
                }
                if (!canSms) {
                    loopList(list, index + 1, getTString(R.string.cloud_not_found_hint));
                } else {
                    ServerInfo serverInfo = serverInfoRealmObject.getServerInfo();
                    serverInfo.setPhoneNumber(etPhoneNumber.getText().toString());

                    serverInfo.setCloudId(info.cropid);
                    ServerInfoManager.setServerInfo(serverInfo);
                    sendSms();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                // 网络类错误时尝试下一个地址
                if (code == -1009 || code == -1001) {
                    loopList(list, index + 1, errorMessage);
                    return;
                }
                onSendError(errorMessage);
            }
        };
        ServerSiteCheckUtil.verifyServer(params);
    }

    /**
     * Posts the number, a fixed source tag and the captcha text as JSON to the phone-code endpoint
     * with the captcha cookies attached, then maps the reply onto handler messages.
     */
    private void sendSms() {
        String body;
        Map paramsMap = new HashMap<String, String>();
        HashMap<String, String> headersMap = new HashMap<>();
        String requestPath = "/rentedex/rest/phoneLogin/phoneCode/getPhoneCode";
        // The captcha cookies are required; without them the send stops here with a toast, and
        // isSending is cleared so another attempt is possible.
        if (ListUtils.isEmpty(sessionid)) {
            AndroidUtil.toastShort("服务器请求失败，重新发送！！");
            isSending = false;
            return;
        }
        // getAccount sends the digits without spaces, so 138 0013 8000 in the field is sent as
        // 13800138000.
        paramsMap.put("phoneNumber", getAccount());
        paramsMap.put("source", "M3/Login");
        paramsMap.put("verifyCode", ivVerifytxt);

        body = GsonUtil.toJson(paramsMap);
        OkHttpClient client = OkHttpUtil.getClient(false, null, 30000L, true);
        // A missing client ends the attempt through onSendError, which also closes the dialogs.
        if (client == null) {
            onSendError("httpclient is null");
            return;
        }
        Request.Builder httpRequest = new Request.Builder();
        Request request;
        RequestBody requestBody;
        httpRequest.tag("bitmap");
        String url = M3UrlUtile.getRequestM3Path(requestPath);
        // An unparseable URL makes Request.Builder.url throw; its message is reported and nothing
        // is sent.
        try {
            httpRequest.url(url);
        } catch (Exception e) {
            onSendError(e.getMessage());
            return;
        }
        // Extra headers come from HeaderUtile for this URL; a null map adds none.
        Map<String, String> finalHanders = HeaderUtile.getHander(headersMap, url, false);
        if (finalHanders != null) {
            for (String key : finalHanders.keySet()) {
                String value = finalHanders.get(key);
                httpRequest.addHeader(key, value);
            }
        }
        // Each stored cookie is added as its own cookie header.
        for (String cookie : sessionid) {
            httpRequest.addHeader("cookie", cookie);
        }
        // A null JSON result is replaced by an empty string so RequestBody.create still gets a
        // body.
        if (body == null) {
            body = ("");
        }
        requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        request = httpRequest.post(requestBody).build();
        Call call = client.newCall(request);
        // OkHttp runs the call asynchronously and reports through this callback, which turns the
        // reply into a Message for mHandler.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported with the generic service error string.
                String errorStr = ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null);
                onSendError(errorStr);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Message msg;
                // A successful HTTP status carries a result code in the JSON field code, compared
                // as a string.
                if (response.isSuccessful()) {
                    String ret = null;
                    try {
                        ret = response.body().string();
                    } catch (IOException e) {
                        onSendError("数据解析错误。");
                        return;
                    }
                    try {
                        JSONObject returnObj = new JSONObject(ret);
                        msg = new Message();
                        // Codes map as 7 to SendSms_CODE_error, 2 to multi, 3 to senderror, 4 to
                        // access, 5 to ceiling, 6 to unauthorized and 1 to unbinding; each clears
                        // isSending and closes the progress dialog but leaves the captcha dialog
                        // open so the handler can show the reason in backMsg.
                        if (returnObj.optString("code").equals("7")) {
                            msg.what = SendSms_CODE_error;
                            isSending = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (returnObj.optString("code").equals("2")) {
                            msg.what = SendSms_CODE_multi;
                            isSending = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (returnObj.optString("code").equals("3")) {
                            msg.what = SendSms_CODE_senderror;
                            isSending = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (returnObj.optString("code").equals("4")) {
                            msg.what = SendSms_CODE_access;
                            isSending = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (returnObj.optString("code").equals("5")) {
                            msg.what = SendSms_CODE_ceiling;
                            isSending = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (returnObj.optString("code").equals("6")) {
                            msg.what = SendSms_CODE_unauthorized;
                            isSending = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (returnObj.optString("code").equals("1")) {
                            msg.what = SendSms_CODE_unbinding;
                            isSending = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (returnObj.optString("code").equals("0")) {

                            // Code 0 means the SMS went out: the countdown flag takes over from
                            // the sending flag and both dialogs close.
                            isCountDown = true;
                            isSending = false;
                            String sendSuccess = PhoneVerifyFragmentByMsg.this.getString(R.string.verify_code_send_sussess);
                            AndroidUtil.toastShort(sendSuccess);

                            if (mdialog != null && mdialog.isShowing()) {
                                mdialog.dismiss();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Ticks every 1000 ms through intervalUntilSuccessOnMain until onJudge
                            // returns true. While count is below 60 the label shows 60 minus
                            // count, so at count 15 it reads 45 and the suffix; at 60 it switches
                            // to the send-again text and clears isCountDown, which reopens the
                            // get-code click.
                            AndroidUtil.intervalUntilSuccessOnMain(1000L, true, PhoneVerifyFragmentByMsg.this, new AndroidUtil.CountDisposableJudgeCallback() {
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }

                                @Override
                                public boolean onJudge(int count) {
                                    if (count < 60) {
                                        String verify_get_warn = getTString(R.string.login_verify_get_SMS);
                                        tvVerify.setText(60 - count + " " + verify_get_warn);
                                        return false;
                                    } else {
                                        tvVerify.setText(getTString(R.string.ssdk_sms_send_again));
                                        isCountDown = false;
                                        return true;
                                    }
                                }
                            });
                            // Success is posted as CODE_success, which is 0, the same as a new
                            // Message's default what.
                            msg.what = CODE_success;
                        } else {
                            String errorStr = ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null);
                            onSendError(errorStr);
                            return;
                        }
                        mHandler.sendMessage(msg);
                        if (returnObj.optString("code").equals("0")) {
                            if (mdialog != null && mdialog.isShowing()) {
                                mdialog.dismiss();
                            }
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        onSendError(e.getMessage());
                    }
                } else {
                    // For an HTTP error status the body is read as a JSON map and its message
                    // field is shown; an unreadable body, or one without message, falls back to
                    // the generic service error.
                    String ret = null;
                    try {
                        ret = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Map e = null;
                    try {
                        e = new Gson().fromJson(ret, Map.class);
                    } catch (Exception ignore) {
                    }
                    if (e == null || !e.containsKey("message")) {
                        String errorStr = ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null);
                        onSendError(errorStr);
                    } else {
                        onSendError(e.get("message").toString());
                    }
                }
            }
        });
    }

    /**
     * 设置光标所在的输入框
     */
    @Override
    public void dealguangbiao() {
        // Focus goes to the number while it is empty, otherwise to a visible empty code field;
        // with both filled, focus is left where it is.
        if (etPhoneNumber != null && etPhoneNumber.getText().toString().isEmpty()) {
            etPhoneNumber.requestFocus();
        } else if (etVerify != null && etVerify.getVisibility() == View.VISIBLE && etVerify.getText().toString().isEmpty()) {
            etVerify.requestFocus();
        }
    }

    @Override
    public boolean isInputRight() {
        // Both lengths are taken after cleanup: the account with its spaces removed and the code
        // with outer whitespace trimmed.
        return getAccount().length() > 0 && getVerify().length() > 0;
    }

    @Override
    public void setAccountPassword(String account, String password) {
        // The stored account is decoded with AndroidDesUtil and written to the field when the
        // fragment is attached and its view exists, or kept in phoneNumber for onCreateView; a
        // decode failure is only logged, and the password argument is not used.
        if (account != null) {
            try {
                String decode = AndroidDesUtil.decode(account);
                if (getActivity() != null && etPhoneNumber != null) {
                    etPhoneNumber.setText(decode);
                } else {
                    phoneNumber = decode;
                }
            } catch (Exception e) {
                LogUtils.e("解析电话号码失败" + e);
            }
        }
        dealguangbiao();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty field after resuming is refilled from phoneNumber, which holds a number only
        // when setAccountPassword ran without a view.
        if (etPhoneNumber != null && etPhoneNumber.getText().toString().isEmpty()) {
            etPhoneNumber.setText(phoneNumber);
        }
    }

    @Override
    public String getAccount() {
        // Returns the digits with spaces removed; with an empty field it returns phoneNumber, and
        // it returns an empty string when the field is missing or empty and phoneNumber is null.
        String phone = "";
        if (etPhoneNumber != null) {
            phone = etPhoneNumber.getText().toString().trim().replace(" ", "");
        }
        if (phone.equals("") && phoneNumber != null) {
            phone = phoneNumber;
        }
        return phone;
    }

    @Override
    public String getPassword() {
        // SMS login has no password, so the host gets an empty string.
        return "";
    }

    @Override
    public boolean getVerifyVisible() {
        // Returning false keeps notifyTabChanged from calling getVerifyView, which returns null in
        // this class.
        return false;
    }

    @Override
    public void setVerifyVisible(boolean visible) {
    }

    @Override
    public void setTextStyle(int color) {
        // The color is saved before the null check so onCreateView can apply it to fields inflated
        // later; the label is colored here only when the fields already exist.
        textColor = color;
        if (etPhoneNumber != null && etVerify != null) {
            etPhoneNumber.setTextColor(textColor);
            etVerify.setTextColor(textColor);
            tvVerify.setTextColor(textColor);
        }
    }

    @Override
    public String getVerify() {
        return etVerify == null ? "" : etVerify.getText().toString().trim();
    }

    @Override
    public ImageView getVerifyView() {
        return null;
    }

    @Override
    public String getTVerify() {
        // Returns the trimmed text of the get-code label, such as a countdown reading, not the
        // typed code.
        return etVerify == null ? "" : tvVerify.getText().toString().trim();
    }

    @Override
    public void setEnabled(boolean enabled, boolean alpha) {
        // A null label means the view was not created yet, so there is nothing to change.
        if (tvVerify == null) {
            return;
        }
        // The tab fades to half opacity only when it is disabled and alpha is requested; otherwise
        // it is fully opaque.
        root.setAlpha(!enabled && alpha ? 0.5f : 1f);
        etPhoneNumber.setEnabled(enabled);
        etVerify.setEnabled(enabled);
        tvVerify.setEnabled(enabled);
    }

    @Override
    public void refreshLanguage() {
        // Before the view exists there are no fields to relabel; onCreateView calls this again
        // once they are bound.
        if (etPhoneNumber == null) {
            return;
        }
        String login_hint_phone_num = getTString(R.string.login_hint_phone_num);
        etPhoneNumber.setHint(login_hint_phone_num);
        String login_hint_verify_short_message = getTString(R.string.login_hint_verify_short_message);
        etVerify.setHint(login_hint_verify_short_message);
    }

    @Override
    public void setOnInputRightListener(InputRightListener listener) {
        this.inputRightListener = listener;
    }

    @Override
    public void notifyTabChanged() {
        if (inputRightListener != null) {
            inputRightListener.isInputRight(isInputRight());
        }
        if (getVerifyVisible()) {
            getVerifyView().performClick();
        }
        dealguangbiao();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 is the country picker; only the dial code is shown, followed by a down
        // arrow, so a returned +44 reads as +44 ▾.
        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    bundle.getString("countryName");

                    String countryNumber = bundle.getString("countryNumber");
                    countryNum.setText(countryNumber + " ▾");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles messages on the looper it was created on and turns worker-thread results into UI
     * changes: refusal codes become hint text in backMsg, GETIMGNUM shows the captcha bitmap,
     * ISBIND_CODE opens the captcha dialog, and CODE_success clears the hint and closes the
     * dialog. The backMsg and ivVerify cases rely on Send_MSG having bound those views.
     */
    private class MyLoadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SendSms_CODE_access:
                    backMsg.setText(getString(R.string.login_sms_access));
                    break;
                case SendSms_CODE_error:
                    backMsg.setText(getString(R.string.login_sms_graph_ver_input_error));
                    break;
                case SendSms_CODE_senderror:
                    backMsg.setText(getString(R.string.login_sms_send_error));
                    break;
                case SendSms_CODE_ceiling:
                    backMsg.setText(getString(R.string.login_sms_get_code_reach_ceiling));
                    break;
                case SendSms_CODE_unauthorized:
                    backMsg.setText(getString(R.string.login_sms_unit_sms_unauthorized));
                    break;
                case SendSms_CODE_multi:
                    backMsg.setText(getString(R.string.login_sms_phone_binding_multi_account));
                    break;
                case SendSms_CODE_unbinding:
                    backMsg.setText(getString(R.string.login_sms_phone_unbinding_account));
                    break;
                case GETIMGNUM:
                    ivVerify.setImageBitmap(bitmap);
                    break;
                case ISBIND_CODE:
                    Send_MSG();
                    break;
                case CODE_success:
                    backMsg.setText("");
                    if (mdialog != null && mdialog.isShowing()) {
                        mdialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the captcha image from path on a new thread with a 10-second timeout, and keeps the
     * response cookies and headers for sendSms.
     */
    public void getImgCode(final String path) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Response response = null;
                    try {
                        // The session is cleared first so the image request is made without the
                        // previous session.
                        CookieManager.setSession(null);
                        response = OkHttpRequestUtil.getSync(M3UrlUtile.getRequestM3Path(path), 10 * 1000L);
                        sessionid = null;
                        // All Set-Cookie values are kept whole; if that list is empty, the single
                        // header value is used, cut before its first semicolon, so SID=x; Path=/
                        // becomes SID=x.
                        if (response.headers("Set-Cookie") != null) {
                            sessionid = response.headers("Set-Cookie");
                        }
                        if (ListUtils.isEmpty(sessionid)) {
                            sessionid = new ArrayList<>();
                            String str = null;
                            if (null != response.header("Set-Cookie")) {
                                str = response.header("Set-Cookie").toString();
                            }
                            if (null != str) {
                                sessionid.add(str.substring(0, str.indexOf(";")));
                            }
                        }
                        SessionInfo sessionInfo = new SessionInfo();
                        // The full header map is also cached in HeaderUtile and stored, in its
                        // text form, as the session id in CookieManager.
                        Map<String, List<String>> cacheMapHander = response.headers().toMultimap();
                        HeaderUtile.setCacheMapHander(cacheMapHander);
                        sessionInfo.setJsessionId(cacheMapHander.toString());
                        CookieManager.setSession(sessionInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // No response means the request failed; the UI thread shows a fixed toast and
                    // closes the captcha dialog.
                    if (response == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastCommonUtil.showToast("图片验证码加载失败");
                                if (mdialog != null && mdialog.isShowing()) {
                                    mdialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                    // The body is decoded into the shared bitmap field before the response is
                    // closed; a body that cannot be decoded takes the same failure path as a
                    // missing response.
                    InputStream is = response.body().byteStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    response.close();

                    if (bitmap == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastCommonUtil.showToast("图片验证码加载失败");
                                if (mdialog != null && mdialog.isShowing()) {
                                    mdialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                    // GETIMGNUM is posted only after a bitmap was decoded, and the handler then
                    // reads that field on the UI thread.
                    Message msg = new Message();
                    msg.what = GETIMGNUM;
                    mHandler.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all whitespace, then requires exactly 11 characters made of a listed three-digit
     * prefix followed by 8 digits. For example 159 1234 5678 passes, since 159 falls in
     * 15[0-35-9], while 15412345678 fails because 154 is excluded.
     */
    public static boolean isMobilPhone(String str) {
        str = str.replaceAll("\\s*", "");
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        if (str.length() != 11) {
            return false;
        }

        String mobileRegex = "^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$";
        Pattern pattern = Pattern.compile(mobileRegex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Asks the server whether the typed number can receive a code. The reply arrives
     * asynchronously; the returned string is the field's value when the request is queued, and the
     * outcome is acted on through the ISBIND_CODE message.
     */
    public String isPhoneCanUse() {
        Map paramsMap = new HashMap<String, String>();
        String body = null;
        String requestPath = "/rentedex/rest/phoneLogin/phoneCode/isPhoneCanUse";
        paramsMap.put("phoneNumber", getAccount());
        body = GsonUtil.toJson(paramsMap);
        // The label cannot be clicked while the check runs; both callbacks make it clickable
        // again.
        tvVerify.setClickable(false);
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestM3Path(requestPath), body, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String o) {
                try {
                    tvVerify.setClickable(true);
                    Message msg;
                    JSONObject returnObj = new JSONObject(o);
                    // Codes 1, 2, 4 and 5 each show their refusal string as a toast and stop
                    // without opening the dialog.
                    if (returnObj.optString("code").equals("1")) {
                        String errormsg = PhoneVerifyFragmentByMsg.this.getString(R.string.login_sms_phone_unbinding_account);
                        AndroidUtil.toastShort(errormsg);
                        return;
                    } else if (returnObj.optString("code").equals("2")) {
                        String errormsg = PhoneVerifyFragmentByMsg.this.getString(R.string.login_sms_phone_binding_multi_account);
                        AndroidUtil.toastShort(errormsg);
                        return;
                    } else if (returnObj.optString("code").equals("4")) {
                        String errormsg = PhoneVerifyFragmentByMsg.this.getString(R.string.login_sms_unit_sms_unauthorized);
                        AndroidUtil.toastShort(errormsg);
                        return;
                    } else if (returnObj.optString("code").equals("5")) {
                        String errormsg = PhoneVerifyFragmentByMsg.this.getString(R.string.login_sms_get_code_reach_ceiling);
                        AndroidUtil.toastShort(errormsg);
                        return;
                    } else if (returnObj.optString("code").equals("9999")) {
                        String errormsg = PhoneVerifyFragmentByMsg.this.getString(R.string.login_sms_send_need_wait, returnObj.optString("message"));
                        AndroidUtil.toastShort(errormsg);
                        String tString = returnObj.optString("message");
                        Integer num = Integer.valueOf(tString);
                        isCountDown = true;
                        AndroidUtil.intervalUntilSuccessOnMain(1000L, true, PhoneVerifyFragmentByMsg.this, new AndroidUtil.CountDisposableJudgeCallback() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public boolean onJudge(int count) {
                                if ((num - count) > 0) {
                                    String verify_get_warn = getTString(R.string.login_verify_get_SMS);
                                    tvVerify.setText((num - count) + " " + verify_get_warn);
                                    return false;
                                } else {
                                    tvVerify.setText(getTString(R.string.ssdk_sms_send_again));
                                    isCountDown = false;
                                    return true;
                                }
                            }
                        });
                        return;
                    }

                    // Any other code stores the message as the verdict; Send_MSG opens the captcha
                    // dialog only when it equals success.
                    isPhoneCanUse = returnObj.optString("message");
                    msg = new Message();
                    msg.what = ISBIND_CODE;
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    onSendError(e.getMessage());
                    return;
                }
            }

            @Override
            public void onError(JSONObject error) {
                tvVerify.setClickable(true);

                // Errors show the message field, or the whole error object as text when that field
                // is empty.
                String errorMessage = error.optString("message");
                if (StringUtils.isEmpty(errorMessage)) {
                    errorMessage = error.toString();
                }
                onSendError(errorMessage);
            }
        });
        return isPhoneCanUse;
    }

}
