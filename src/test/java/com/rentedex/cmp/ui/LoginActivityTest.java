/*
 * Exercises LoginActivity's sign-in paths against the local office server: account and password,
 * phone with SMS code behind a picture captcha, organisation code, the SMS-verify tab, device
 * binding, and the forgot-password, server and privacy links. open builds the screen with
 * autoLogin off and waits until the background is hidden and the phone-login probe and pending tab
 * choice have finished, so later clicks are not undone. Each successful path waits for
 * started(MainActivity) and checks the stored user id and the encoded lastLoginType preference
 * written for that path.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cmp.ui.SignInTestEnv.started;
import static com.rentedex.cmp.ui.SignInTestEnv.toastText;
import static com.rentedex.cmp.ui.SignInTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.manager.user.OrgInfoUtil;
import com.rentedex.cmp.ui.fragment.OrgCodeFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragmentByMsg;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;
import com.rentedex.cmp.view.ClearAbleEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import io.reactivex.disposables.Disposable;

/** The sign-in screen against the office-server stand-in, as LoadActivity and the account list open it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Rebuilt in each setUp, so every test has its own server port and server id.
     */
    private SignInTestEnv env;

    @Before
    public void setUp() throws Exception {
        // Must come first, or the screen would show the first-start agreement and guide instead of
        // the form.
        SignInTestEnv.pastFirstStart();
        env = new SignInTestEnv();
    }

    @After
    public void tearDown() {
        env.server.stop();
    }

    /** The screen as AssMsgListFragment opens it (no automatic sign-in), once it has settled. */
    private static LoginActivity open(Intent intent) throws Exception {
        // autoLogin false keeps the screen from signing in by itself with any stored account.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent.putExtra("autoLogin", false)).setup().get();
        // and the server's phone-login answers in, with the tab they choose applied (a worker thread's tick
        // applies it on the main thread): a late one would undo a switch
        waitFor("the sign-in form", () -> {
            // Read by reflection: null or disposed means no timer is still waiting to switch the
            // tab.
            Disposable choosing = ReflectionHelpers.getField(login.contentLayout, "btnDisposable");
            // The form counts as settled once the launch background is gone and the phone-login
            // lookup is no longer pending.
            return login.findViewById(R.id.rl_main_bg).getVisibility() == View.GONE
                    && !ReflectionHelpers.<Boolean>getField(login.contentLayout, "isGetShowPhone")
                    && (choosing == null || choosing.isDisposed());
        });
        return login;
    }

    private static void click(View view) {
        // Advances the main looper's clock two seconds and runs what falls due, so delayed work
        // from earlier steps finishes before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    private static void signIn(LoginActivity login) {
        ((CheckBox) login.findViewById(R.id.cb_privacy_protection)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
    }

    @Test
    public void signsInWithAccountAndPassword() throws Exception {
        LoginActivity login = open(new Intent());
        login.contentLayout.getCurTab().setAccountPassword("demo", "wrong");
        click(login.findViewById(R.id.btn_login));
        // This click leaves the checkbox unticked, so only the privacy hint appears and nothing is
        // sent.
        waitFor("the privacy hint", () -> toastText().contains(login.getString(R.string.login_show_privacy_no)));
        signIn(login);
        // A wrong password yields the server's error toast; the screen stays open and the button
        // returns to its idle label.
        waitFor("the server's message", () -> toastText().contains("用户名或密码错误"));
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_btn_login), ((TextView) login.findViewById(R.id.btn_login)).getText().toString());

        login.contentLayout.getCurTab().setAccountPassword("demo", "demo123");
        signIn(login);
        started(MainActivity.class);
        // A successful sign-in stores the user id the server returns for this account and a valid
        // session, and records "ip" as the login type.
        assertEquals("-1001", CMPUserInfoManager.getUserInfo().getUserID());
        assertTrue(CookieManager.isTokenOk());
        assertEquals("ip", AndroidKt.getDecodedString(login.getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType"));
    }

    @Test
    public void signsInWithPhoneAndSmsCode() throws Exception {
        LoginActivity login = open(new Intent());
        // The SMS link switches tabs; the wait also needs the fragment's view, because the fields
        // below are looked up in it.
        click(login.contentLayout.findViewById(R.id.tv_login_msg));
        waitFor("the SMS tab", () -> login.contentLayout.getCurTab() instanceof PhoneVerifyFragmentByMsg && login.contentLayout.getCurTab().getView() != null);
        View tab = login.contentLayout.getCurTab().getView();
        EditText phone = ((ClearAbleEditText) tab.findViewById(R.id.et_login_phone_num)).getEdit();
        TextView getCode = tab.findViewById(R.id.tv_login_verify);
        // A number of only seven digits is refused locally with a toast before any request is
        // made.
        phone.setText("1380000");
        click(getCode);
        waitFor("the refusal", () -> toastText().contains(login.getString(R.string.login_sms_login_phone_error)));
        phone.setText("13800000001");
        click(getCode);
        // An eleven-digit number first brings a picture-code dialog; the server records the
        // captcha it issued.
        waitFor("the picture code", () -> env.server.lastCaptcha() != null && SignInTestEnv.dialogText().length() > 0);
        // The captcha belongs to a session id the tab receives with the picture, so the code is
        // entered only after that arrives.
        waitFor("the picture", () -> ((PhoneVerifyFragmentByMsg) login.contentLayout.getCurTab()).sessionid != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_sms_captcha)).setText(env.server.lastCaptcha());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms_send).performClick();
        waitFor("the code sent", () -> toastText().contains(login.getString(R.string.verify_code_send_sussess)));
        // The countdown may already have ticked once when checked, so 60 or 59 is accepted.
        waitFor("the countdown", () -> getCode.getText().toString().startsWith("60 ") || getCode.getText().toString().startsWith("59 "));
        ((ClearAbleEditText) tab.findViewById(R.id.et_login_verify)).getEdit().setText(env.server.smsCode("13800000001"));
        signIn(login);
        started(MainActivity.class);
        assertEquals("-1001", CMPUserInfoManager.getUserInfo().getUserID());
        assertEquals("smsLogin", AndroidKt.getDecodedString(login.getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType"));
    }

    @Test
    public void theSwitcherSwapsToTheOrganisationCodeWhichNamesTheServer() throws Exception {
        // Points the organisation lookup at this server's domain endpoint, so the code entered
        // below resolves to it.
        OrgInfoUtil.setCur(new OrgInfoUtil.OrgInfo("test", "http://127.0.0.1:" + env.server.getPort() + "/api/org/domain"));
        LoginActivity login = open(new Intent());
        click(login.contentLayout.findViewById(R.id.tv_login_other));
        // Picks the organisation-code entry from the dialog the switcher opens.
        SignInTestEnv.clickInDialog(login.getString(R.string.login_org_code));
        waitFor("the organisation tab", () -> login.contentLayout.getCurTab() instanceof OrgCodeFragment);
        OrgCodeFragment tab = (OrgCodeFragment) login.contentLayout.getCurTab();
        tab.setOrgCode("DEMO");
        tab.setAccountPassword("lisi", "lisi123");
        signIn(login);
        started(MainActivity.class);
        // The second account's user id and the "org" login type are stored.
        assertEquals("-1002", CMPUserInfoManager.getUserInfo().getUserID());
        assertEquals("org", AndroidKt.getDecodedString(login.getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType"));
    }

    @Test
    public void theSwitcherSwapsToTheSmsVerifyTab() throws Exception {
        LoginActivity login = open(new Intent());
        click(login.contentLayout.findViewById(R.id.tv_login_other));
        SignInTestEnv.clickInDialog(login.getString(R.string.login_phone_virify_Login));
        waitFor("the SMS verify tab", () -> login.contentLayout.getCurTab() instanceof PhoneVerifyFragment && login.contentLayout.getCurTab().getView() != null);
        View tab = login.contentLayout.getCurTab().getView();
        // The phone number goes in the account field; this tab needs no password.
        login.contentLayout.getCurTab().setAccountPassword("13800000002", "");
        click(tab.findViewById(R.id.tv_login_get_code));
        // Waits until the server has issued a code for this number, which is then typed into the
        // verify field.
        waitFor("the code sent", () -> env.server.smsCode("13800000002") != null);
        ((ClearAbleEditText) tab.findViewById(R.id.et_login_verify)).getEdit().setText(env.server.smsCode("13800000002"));
        signIn(login);
        started(MainActivity.class);
        assertEquals("-1002", CMPUserInfoManager.getUserInfo().getUserID());
        assertEquals("phoneVerify", AndroidKt.getDecodedString(login.getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType"));
    }

    @Test
    public void asksTheServerToBindThisDeviceWhenTheAccountListSaysSo() throws Exception {
        // The requestDeviceBind extra, as the account list passes it, makes the screen ask about
        // binding as soon as it opens.
        LoginActivity login = open(new Intent().putExtra("requestDeviceBind", true));
        waitFor("the question", () -> SignInTestEnv.dialogText().contains(login.getString(R.string.login_bindtip)));
        SignInTestEnv.clickInDialog(login.getString(R.string.common_sure));
        waitFor("the server's answer", () -> toastText().contains("设备绑定申请已提交"));
        // After confirming, the server's reports must contain the client number of the bind
        // request.
        assertTrue(env.server.reports().contains("clientNum"));
    }

    @Test
    public void forgotPasswordServerChoiceAndPrivacyLink() throws Exception {
        LoginActivity login = open(new Intent());
        click(login.contentLayout.findViewById(R.id.tv_login_forget_password));
        // The forgot-password link opens ForgetPasswordActivity on the server's password page with
        // a language parameter.
        assertTrue(started(ForgetPasswordActivity.class).getStringExtra("url").contains("/m3/apps/m3/my/udate-psw.html?lang="));

        // Stores a signed-in account so there is something to refill after the server screen
        // returns.
        env.signIn();
        click(login.contentLayout.findViewById(R.id.img_login_server_set));
        // Feeds ServerSiteActivity's intent back with result code 1; the screen then refills the
        // stored account on the form.
        shadowOf(login).receiveResult(started(ServerSiteActivity.class), 1, null);
        waitFor("the refilled account", () -> "demo".equals(login.contentLayout.getCurTab().getAccount()));

        click(login.findViewById(R.id.btn_privacy_protection));
        started(PrivacyProtectionActivity.class);
    }
}
