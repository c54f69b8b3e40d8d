/*
 * Opens the main screen through MainScreenEnv and takes its first page as a FragmentWeb. Each test
 * sends CMPNavigationPlugin actions through MainScreenEnv.call and checks the reply text and the
 * page's pageInfoStack. The first test pushes and pops pages, passes parameters both ways, and
 * opens a new web view activity. The second asks the pad questions on a phone and sets host
 * options.
 */
package com.rentedex.cmp.jsBrige;

import static com.rentedex.cmp.ui.main.MainScreenEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMPNavigationPluginTest {
    private MainScreenEnv env;
    private FragmentWeb page;

    @Before
    public void open() throws Exception {
        env = new MainScreenEnv();
        env.open(MainActivity.class);
        page = (FragmentWeb) env.page();
        MainScreenEnv.url(page);
    }

    @After
    public void stop() {
        env.server.stop();
    }

    /**
     * Wraps args in a JSON array, the form the plugin call expects.
     */
    private String call(String action, String args) throws InterruptedException {
        return MainScreenEnv.call(page, "CMPNavigationPlugin", action, "[" + args + "]");
    }

    /** Pages pushed and popped in the web view, their parameters, and a new web view. */
    @Test
    public void thePagePushesAndPopsPages() throws Exception {
        // A push answers with a reply containing ",true,". The stack then grows from 1 to 2 and
        // the page URL becomes my-nav-set.html.
        assertTrue(call("pushPage", "{\"url\":\"http://my.m3.cmp/v1.0.0/layout/my-nav-set.html\",\"param\":{\"a\":1},\"options\":{}}").contains(",true,"));
        await(() -> page.pageInfoStack.size() == 2);
        assertTrue(MainScreenEnv.url(page).contains("my-nav-set.html"));
        assertTrue(call("getParams", "{}").contains("{\"a\":1}"));

        // Going back one page with param "back" returns the stack to 1. getBackParams then
        // contains "back".
        call("popPage", "{\"backIndex\":1,\"param\":\"back\",\"options\":{}}");
        await(() -> page.pageInfoStack.size() == 1);
        assertTrue(call("getBackParams", "{}").contains("\"back\""));

        // With openWebview true, no page is pushed. Instead a StackWebViewActivity is started with
        // isWebOffice true.
        call("pushPage", "{\"url\":\"http://my.m3.cmp/v1.0.0/layout/my-nav-set.html\",\"options\":{\"openWebview\":true}}");
        await(() -> shadowOf(env.main).peekNextStartedActivity() != null);
        Intent next = shadowOf(env.main).getNextStartedActivity();
        assertEquals(StackWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isWebOffice", false));
    }

    /** The pad questions on a phone, the title divider, gestures and a page call without options. */
    @Test
    public void thePageAsksAndSetsItsHost() throws Exception {
        // On a phone both pad questions answer [2]. The other setters answer true, except
        // setGestureBackState, which echoes false.
        assertTrue(call("isInDetailPad", "{}").contains("[2]"));
        assertTrue(call("isDetailEmpty", "{}").contains("[2]"));
        assertTrue(call("clearDetailPad", "{}").contains(",true,"));
        assertTrue(call("lockPageOnPad", "{\"state\":true}").contains(",true,"));
        assertTrue(call("hideTitleDivider", "1").contains(",true,"));
        assertTrue(call("setGestureBackState", "{\"state\":false}").contains(",false,"));
        // popPage without options, with one page on the stack, answers with a reply holding 30002,
        // and the stack stays at 1.
        assertTrue(call("popPage", "{\"backIndex\":1}").contains("30002"));
        assertEquals(1, page.pageInfoStack.size());
    }
}
