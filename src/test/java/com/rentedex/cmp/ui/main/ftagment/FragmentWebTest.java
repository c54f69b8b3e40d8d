/*
 * Stacks a second web page over the root page of the main screen. It then sends that page's plugin
 * manager messages and checks that the native title bar follows them. setTitle sets the title
 * text, showProgress shows the progress view, setNavigationBarHidden 0 hides the bar and 1 shows
 * it again, and h5Back returns to the root page. Each step waits for its effect with await instead
 * of asserting at once.
 */
package com.rentedex.cmp.ui.main.ftagment;

import static com.rentedex.cmp.ui.main.MainScreenEnv.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;

import org.apache.cordova.PluginManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentWebTest {
    private MainScreenEnv env;

    @After
    public void stop() {
        env.server.stop();
    }

    /** The page's messages set the native title bar, its progress and visibility; h5Back pops the page. */
    @Test
    public void thePagesMessagesDriveItsTitleBar() throws Exception {
        env = new MainScreenEnv();
        env.open(MainActivity.class);
        FragmentWeb root = (FragmentWeb) env.page();
        MainScreenEnv.url(root);
        // The page is stacked with useNativebanner set. The wait below passes only once env.page()
        // is a page other than root and has a view.
        env.tabs().loadStackPage(env.main, new Intent().putExtra("url", "http://my.m3.cmp/v1.0.0/layout/my-nav-set.html").putExtra("useNativebanner", true), null);
        await(() -> env.page() != root && env.page().getView() != null);
        FragmentWeb page = (FragmentWeb) env.page();
        MainScreenEnv.url(page);
        // titledLL and the plugin manager are taken from the stacked page, not the root, so the
        // messages below reach that page alone.
        TitledLinearLayout title = page.titledLL;
        PluginManager messages = page.getAppView().getPluginManager();

        messages.postMessage("setTitle", "Navigation");
        await(() -> "Navigation".equals(title.getTitleTv().getText().toString()));
        messages.postMessage("showProgress", 40);
        await(() -> page.getView().findViewById(R.id.title_bar_progress).getVisibility() == View.VISIBLE);
        messages.postMessage("setNavigationBarHidden", 0);
        await(() -> title.getTitleBar().getVisibility() == View.GONE);
        messages.postMessage("setNavigationBarHidden", 1);
        await(() -> title.getTitleBar().getVisibility() == View.VISIBLE);

        // h5Back carries no data. The wait passes once the current page is the same root instance
        // again.
        messages.postMessage("h5Back", null);
        await(() -> env.page() == root);
    }
}
