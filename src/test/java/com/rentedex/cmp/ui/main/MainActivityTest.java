/*
 * Runs the main screen against a signed-in MainScreenEnv, whose server, activity controller and
 * helpers open, tap, page and await each test uses. stop resets the static updating flag and stops
 * the server, so neither carries into the next test. The tests read the tab bar and the "more"
 * panel, and they follow what a tab tap, a new intent, the back key and the pages'
 * CMP.ShowNavBroadReciever broadcasts do to it. They also drive the session paths: silent re-login
 * after an ended session, session-invalid alerts that lead to sign-in, and the device-binding
 * prompt for an account whose server requires it. Effects that go over the network are checked on
 * the server through appClicks, portalDefault and boundDevice.
 */
package com.rentedex.cmp.ui.main;

import static com.rentedex.cmp.ui.main.MainScreenEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.view.TabLayout;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.m3_base.entity.BarInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.receiver.ShowDialogBroadReciver;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.SignInTestEnv;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.main.conversation.FragmentMsg;
import com.rentedex.cmp.ui.main.ftagment.FragmentTabBar;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.QuickMsgEnterUtil;
import com.rentedex.cmp.view.ExtendNavView;
import com.rentedex.push.utiles.NotifierIntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The binding tests replace this with an env for another account, so stop always acts on the
     * current server.
     */
    private MainScreenEnv env;

    @Before
    public void signIn() throws Exception {
        env = new MainScreenEnv();
    }

    @After
    public void stop() throws Exception {
        // updating is static, so if it were left on, later tests would have their tab taps
        // refused.
        MainScreenEnv.updating(false);
        env.server.stop();
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a custom view, and its name TextView holds the visible title.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.main_tab_tv_name)).getText().toString());
        }
        return titles;
    }

    /** Whether the dialog shows with this text. */
    private static boolean shows(android.app.Dialog dialog, String text) {
        // A dialog without a content view has no text to compare, so it never matches.
        return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getContentView() != null
                && text.equals(((MaterialDialog) dialog).getContentView().getText().toString());
    }

    /** The showing dialog with this text. */
    private static MaterialDialog dialog(String text) {
        // Returns the first shown match or null, which lets callers await a non-null result.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (shows(dialog, text)) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    private String appId(int tab) {
        // Each tab's tag is its BarInfo; the Me tab at index 3, for example, carries app id 52.
        return ((BarInfo) env.main.mTabLayout.getTabAt(tab).getTag()).getAppId();
    }

    /** The server's tabs, sorted, the "more" panel's ten slots, and the server's default tab selected. */
    @Test
    public void theMainScreenShowsTheServersTabs() throws Exception {
        MainActivity main = env.open(MainActivity.class);
        assertEquals("[Messages, Apps, New, Me]", titles(main.mTabLayout).toString());
        // With this server's data the panel offers ten slots, and slot 0 is All apps.
        assertEquals(10, main.extendTabLayout.getTabCount());
        assertEquals("All apps", titles(main.extendTabLayout).get(0));
        // lastSelect is the selected tab index, and that tab's app id, 52, is the server's
        // default.
        assertEquals("52", appId(main.lastSelect));
    }

    /** A tab shows its page and its click is counted; while an update runs the tab stays. */
    @Test
    public void aTabShowsItsPageAndIsRefusedWhileUpdating() throws Exception {
        env.open(MainActivity.class);
        env.tap(0);
        assertTrue(env.page() instanceof FragmentMsg);
        // The click is reported asynchronously, and the server must count exactly one for the pair
        // -1001 and 55.
        await(() -> env.server.appClicks("-1001", "55") == 1);

        MainScreenEnv.updating(true);
        // While an update runs, the tap is refused: the Messages page stays and the updating hint
        // is toasted.
        env.tap(1);
        assertTrue(env.page() instanceof FragmentMsg);
        assertTrue(MainScreenEnv.toasted(R.string.app_string_updating_hint));
    }

    /** The "more" panel opens and closes, an entry opens its page, edit opens the nav settings. */
    @Test
    public void theMorePanelOpensItsEntries() throws Exception {
        MainActivity main = env.open(MainActivity.class);
        ExtendNavView nav = main.findViewById(R.id.nav_view);
        // Opening the panel shows its background and the edit entry, and tapping the background
        // closes the panel again.
        nav.toggle(true);
        View background = main.findViewById(R.id.nav_background);
        await(() -> background.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_edit).getVisibility());
        background.performClick();
        await(() -> background.getVisibility() == View.GONE);

        nav.toggle(true);
        // The All apps entry closes the panel and shows a FragmentTabBar for app 51 that loads a
        // local app-application page.
        main.extendTabLayout.getTabAt(0).getCustomView().performClick();
        await(() -> background.getVisibility() == View.GONE && env.page() instanceof FragmentTabBar && "51".equals(((FragmentTabBar) env.page()).barInfo.getAppId()));
        String apps = MainScreenEnv.url((FragmentTabBar) env.page());
        assertTrue(apps, apps.startsWith("file://") && apps.contains("/layout/app-application.html"));

        // Edit starts a StackWebViewActivity on the nav settings page.
        main.findViewById(R.id.tv_edit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StackWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://my.m3.cmp/v1.0.0/layout/my-nav-set.html", next.getStringExtra("url"));
    }

    /** A 1010 answer signs in again silently, once in 40 s. */
    @Test
    public void anEndedSessionSignsInAgainOnce() throws Exception {
        MainActivity main = env.open(MainActivity.class);
        // Saves the current session id so the one issued by the re-login can be told apart from
        // it.
        String before = CookieManager.getSession().getJsessionId();
        env.server.expireSessions();
        // Tapping Messages makes a request that meets the ended session.
        env.tap(0);
        LifecycleFragment messages = env.page();
        // Waits for a different session id and for reLoading to clear, which shows the re-login
        // has finished.
        await(() -> CookieManager.getSession() != null && !before.equals(CookieManager.getSession().getJsessionId()) && !env.main.reLoading.get());
        String again = CookieManager.getSession().getJsessionId();
        // The re-login rebuilds the nav, which removes the Messages fragment shown before.
        await(() -> !messages.isAdded());
        // the rebuilt nav keeps working: default tab saved, another tab shown
        main.sendBroadcast(new Intent("CMP.ShowNavBroadReciever").putExtra("method", "setDefaultIndex").putExtra("appId", "55"));
        // portalDefault reads what the server saved for -1001 and 1; the value 55 shows the
        // rebuilt nav's broadcast still reaches the server.
        await(() -> "55".equals(env.server.portalDefault("-1001", "1")));
        env.tap(1);
        assertTrue(env.page() instanceof FragmentTabBar);

        env.server.expireSessions();
        // The session ends a second time within 40 s, and the quick-message request runs into it.
        QuickMsgEnterUtil.getQuickInfo();
        // The sleep and the trivially true await give any second re-login time to run; the
        // unchanged id shows that none happened.
        Thread.sleep(3000);
        await(() -> true);
        assertEquals(again, CookieManager.getSession().getJsessionId());
    }

    /** A session-invalid alert (1005, or once any other code) shows on the main screen and its button leads to sign-in. */
    @Test
    public void aSessionInvalidAlertLeadsToSignIn() throws Exception {
        MainActivity main = env.open(MainActivity.class);
        // an earlier test's re-login or account switch may have left the alerts off, its app the receiver
        HandlerCommonErrorUtile.ignoreSessionValid = false;
        // Clearing the static receiver lets init register it again for this test's application.
        ReflectionHelpers.setStaticField(ShowDialogBroadReciver.class, "sReceiver", null);
        ShowDialogBroadReciver.init();
        // Resets the static fields repeatTime and officeTime to 0, so values left by earlier tests
        // in the same process do not carry over.
        ReflectionHelpers.setStaticField(RepeatLoginUtil.class, "repeatTime", 0L);
        ReflectionHelpers.setStaticField(RepeatLoginUtil.class, "officeTime", 0L);
        // Clears remembered error info so the next error is handled as new.
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        // Code 1005 with the message kicked; the alert's content text is that message.
        HandlerCommonErrorUtile.handlerHttpRequestError(1005, "kicked", main, false);
        MaterialDialog[] alert = new MaterialDialog[1];
        await(() -> (alert[0] = dialog("kicked")) != null);
        // The positive button starts LoadActivity, the sign-in screen.
        alert[0].getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a wrong ticket's 401 on every request: one alert
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        // Sends three identical 401 errors in a row.
        for (int i = 0; i < 3; i++) {
            HandlerCommonErrorUtile.handlerHttpRequestError(401, "wrong ticket", main, false);
        }
        await(() -> (alert[0] = dialog("wrong ticket")) != null);
        // Exactly one shown dialog carries the text, even though three errors arrived.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shows(shown, "wrong ticket")).count());
        alert[0].getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** select_index and loadMain select their tab; a push opens its app's page with its options, or says the app is missing. */
    @Test
    public void anIntentSelectsItsTabOrOpensThePush() throws Exception {
        MainActivity main = env.open(MainActivity.class);
        // Each new intent goes through the controller, and select_index picks tab 0 directly.
        env.controller.newIntent(new Intent().putExtra("select_index", 0));
        await(() -> main.lastSelect == 0);
        // loadMain with app id 52 selects the tab that carries that app, which is index 3.
        env.controller.newIntent(new Intent().putExtra("loadMain", true).putExtra("appId", "52"));
        await(() -> main.lastSelect == 3);
        MainScreenEnv.closeGreeting();
        // A push intent starts a StackWebViewActivity flagged isPush, which SignInTestEnv.started
        // returns.
        env.controller.newIntent(new Intent().putExtra("isPush", true).putExtra("readOnly", "edit"));
        Intent next = SignInTestEnv.started(StackWebViewActivity.class);
        assertTrue(next.getBooleanExtra("isPush", false));
        NotifierIntentUtils.mapOptions = Collections.singletonMap("id", "9"); // the tapped push's, as LoadActivity keeps them
        // Building that activity loads the push-transit page, whose CMPPushPlugin call returns the
        // tapped push's options, including id 9.
        FragmentWeb page = (FragmentWeb) Robolectric.buildActivity(StackWebViewActivity.class, next).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.web_page);
        String url = MainScreenEnv.url(page);
        assertTrue(url, url.startsWith("file://") && url.contains("/layout/push-transit.html"));
        assertTrue(MainScreenEnv.call(page, "CMPPushPlugin", "getRemoteNotification", "[]").contains("\"id\":\"9\""));

        // With the message app deleted, the same push intent cannot load, and a custom toast names
        // the missing app 55 and version 1.0.0.
        MAppManager.deleteAppInfo("message", "1.0.0", "m3");
        Robolectric.buildActivity(StackWebViewActivity.class, next).setup();
        await(() -> ShadowToast.showedCustomToast(main.getString(R.string.no_relevant_app) + "55 1.0.0", R.id.tv_toast));
    }

    /** Back on a tab page goes to the page first; twice within two seconds leaves. */
    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = env.open(MainActivity.class);
        env.tap(0);
        // Back is sent as a key-up event: the first press leaves the activity running and toasts
        // tap_second, and the second press finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertTrue(MainScreenEnv.toasted(R.string.tap_second));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // opened again, the new message list gets the quick entries, the closed one's list none
        env.controller.pause().stop().destroy();
        env.open(MainActivity.class);
        env.tap(0);
        await(() -> QuickMsgEnterUtil.oldResult != null);
    }

    /** The pages' broadcast puts a badge on a tab, saves the default tab on the server and masks the tabs. */
    @Test
    public void pagesControlTheTabs() throws Exception {
        MainActivity main = env.open(MainActivity.class);
        // setBadge for app 52 shows the dot on tab 3, the tab that carries that app.
        main.sendBroadcast(new Intent("CMP.ShowNavBroadReciever").putExtra("method", "setBadge").putExtra("appId", "52").putExtra("show", true));
        await(() -> main.mTabLayout.getTabAt(3).getCustomView().findViewById(R.id.main_tab_tv_dot).getVisibility() == View.VISIBLE);

        main.sendBroadcast(new Intent("CMP.ShowNavBroadReciever").putExtra("method", "setDefaultIndex").putExtra("appId", "55"));
        // setDefaultIndex is stored on the server, where portalDefault for -1001 and 1 reads back
        // 55.
        await(() -> "55".equals(env.server.portalDefault("-1001", "1")));

        // addMask with a hex color shows the nav mask, and removeMask hides it again.
        main.sendBroadcast(new Intent("CMP.ShowNavBroadReciever").putExtra("method", "addMask").putExtra("color", "80000000"));
        await(() -> main.findViewById(R.id.tv_main_nav_mark).getVisibility() == View.VISIBLE);
        main.sendBroadcast(new Intent("CMP.ShowNavBroadReciever").putExtra("method", "removeMask"));
        await(() -> main.findViewById(R.id.tv_main_nav_mark).getVisibility() != View.VISIBLE);
    }

    /** A server that requires binding asks to bind this device, and binds it. */
    @Test
    public void aRequiredDeviceBindingBindsThisDevice() throws Exception {
        // The default env's server is stopped before an env for another account starts its own.
        env.server.stop();
        env = new MainScreenEnv("wangwu", "wangwu123");
        env.open(MainActivity.class);
        MaterialDialog[] bind = new MaterialDialog[1];
        await(() -> (bind[0] = dialog(env.main.getString(R.string.login_bindtip))) != null);
        bind[0].getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming binds the device on the server under -1003 with a non-empty clientNum.
        await(() -> env.server.boundDevice("-1003") != null);
        assertNotNull(env.server.boundDevice("-1003").get("clientNum"));
        assertNotEquals("", env.server.boundDevice("-1003").get("clientNum").getAsString());
    }

    /** Refusing to bind this device leads back to sign-in. */
    @Test
    public void refusingTheDeviceBindingSignsInAgain() throws Exception {
        env.server.stop();
        env = new MainScreenEnv("wangwu", "wangwu123");
        MainActivity main = env.open(MainActivity.class);
        MaterialDialog[] bind = new MaterialDialog[1];
        await(() -> (bind[0] = dialog(main.getString(R.string.login_bindtip))) != null);
        // Declining starts sign-in, and the server binds nothing.
        bind[0].getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(LoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(env.server.boundDevice("-1003"));
    }
}
