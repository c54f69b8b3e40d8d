/*
 * Checks the page stack each MainActivity tab keeps: loading a stack page on the current tab
 * pushes a second FragmentWeb, and popping one page returns to the root, which receives the JSON
 * passed to popPage. MainScreenEnv supplies the signed-in server and the opened main screen, and
 * the After hook stops that server.
 */
package com.rentedex.cmp.ui.adapter;

import static com.rentedex.cmp.ui.main.MainScreenEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabHelperTest {
    private MainScreenEnv env;

    @After
    public void stop() {
        env.server.stop();
    }

    /** A page pushed on a tab's stack pops back to the tab's page, which gets its parameters. */
    @Test
    public void aTabStacksPagesAndHandsParametersBack() throws Exception {
        // Assigned first thing, because the After hook dereferences env.
        env = new MainScreenEnv();
        env.open(MainActivity.class);
        FragmentWeb root = (FragmentWeb) env.page();
        MainScreenEnv.url(root);
        env.tabs().loadStackPage(env.main, new Intent().putExtra("url", "http://my.m3.cmp/v1.0.0/layout/my-nav-set.html"), null);
        // Both conditions are awaited: the visible fragment switches and the current tab's stack
        // grows to two.
        await(() -> env.page() != root && env.tabs().getStackOfCurList().size() == 2);
        FragmentWeb page = (FragmentWeb) env.page();
        assertTrue(MainScreenEnv.url(page).contains("my-nav-set.html"));

        // Pops one page and passes this JSON back to the page underneath.
        page.popPage(1, "{\"saved\":1}", false, false);
        await(() -> env.page() == root);
        assertEquals(1, env.tabs().getStackOfCurList().size());
        // The root's back parameters are exactly the JSON given to popPage.
        assertEquals("{\"saved\":1}", root.getBackParams());
    }
}
