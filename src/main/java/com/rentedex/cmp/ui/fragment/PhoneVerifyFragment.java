/*
 * A sign-in tab that uses an SMS code instead of a password or captcha picture. A tap on the
 * get-code button checks that the account is a phone number and posts it to the server. A reply
 * with code "0" starts a once-a-second countdown that relabels the button and blocks new requests
 * until it has run 60 steps. getCode, countDown and refreshLanguage share the countingDown flag,
 * so a language change does not overwrite the countdown label.
 */
package com.rentedex.cmp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Signing in with the phone number and the code the server sends to it by SMS (the verify row is
 * always shown, with its "get code" button and a 60 s wait before the next code).
 */
public class PhoneVerifyFragment extends AccountTabFragment {
    /**
     * Set when a code has been sent, and cleared when the countdown finishes.
     */
    private boolean countingDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This is wired after super.onCreateView, because tvGetCode only exists once the
        // superclass has inflated the layout.
        AndroidUtil.throttleFirstClick(tvGetCode, v -> getCode());
        return view;
    }

    @Override
    protected boolean hasVerifyImage() {
        return false;
    }

    @Override
    public void setVerifyVisible(boolean visible) {
        // The argument is ignored: the row is always shown, so getVerify always returns the typed
        // code.
        super.setVerifyVisible(true);
    }

    private void getCode() {
        // While the countdown runs, taps that get through the throttle are still ignored.
        if (countingDown) return;
        if (!PhoneVerifyFragmentByMsg.isMobilPhone(getAccount())) {
            AndroidUtil.toastShort(getTString(R.string.login_sms_login_phone_error));
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("phoneNumber", getAccount());
        body.put("source", "M3/Login");
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestM3Path("/rentedex/rest/phoneLogin/phoneCode/getPhoneCode"),
                GsonUtil.toJson(body), new CMPStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject answer;
                        try {
                            answer = new JSONObject(response);
                        } catch (Exception e) {
                            // A response that cannot be parsed is handled as an error with empty
                            // JSON, so the generic send-error text is shown.
                            onError(new JSONObject());
                            return;
                        }
                        // Any code other than "0" shows the server's message and starts no
                        // countdown.
                        if (!"0".equals(answer.optString("code"))) {
                            AndroidUtil.toastShort(answer.optString("message"));
                            return;
                        }
                        AndroidUtil.toastShort(getTString(R.string.verify_code_send_sussess));
                        countDown();
                    }

                    @Override
                    public void onError(JSONObject error) {
                        // The fallback text is used when the error has no "message".
                        AndroidUtil.toastShort(error.optString("message", getTString(R.string.login_sms_send_error)));
                    }
                });
    }

    private void countDown() {
        countingDown = true;
        AndroidUtil.intervalUntilSuccessOnMain(1000L, true, this, new AndroidUtil.CountDisposableJudgeCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public boolean onJudge(int count) {
                // Example: a count of 15 labels the button "45 " followed by the text. From a
                // count of 60 on, the label is reset, the flag is cleared and true is returned.
                if (count < 60) {
                    tvGetCode.setText((60 - count) + " " + getTString(R.string.login_verify_get_SMS));
                    return false;
                }
                tvGetCode.setText(getTString(R.string.login_verify_get));
                countingDown = false;
                return true;
            }
        });
    }

    @Override
    public void refreshLanguage() {
        super.refreshLanguage();
        // During the countdown, the numbered label is kept rather than replaced.
        if (tvGetCode != null && !countingDown) tvGetCode.setText(getTString(R.string.login_verify_get));
    }

    @Override
    protected boolean hasPassword() {
        return false;
    }

    @Override
    protected String accountHint() {
        return getTString(R.string.login_hint_phone_num);
    }
}
