/*
 * Checks the tab-bar page that the main screen shows after a signed-in start. The tab's URL must
 * be a local file entry page marked as root, and it must not use the "my.m3.cmp" address. Tapping
 * whichever apps icon is visible must start an activity for the app list page. The environment is
 * built inside the test, and its server is stopped after it.
 */
package com.rentedex.cmp.ui.main.ftagment;

import static com.rentedex.cmp.ui.main.MainScreenEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabBarTest {
    private MainScreenEnv env;

    /**
     * Stops the server of the MainScreenEnv that the test built.
     */
    @After
    public void stop() {
        env.server.stop();
    }

    /** An app's tab loads the entry page of its stored package; the apps icon opens the app list. */
    @Test
    public void anAppTabShowsItsPackagesEntryPage() throws Exception {
        env = new MainScreenEnv();
        MainActivity main = env.open(MainActivity.class);
        FragmentTabBar tab = (FragmentTabBar) env.page();
        String url = MainScreenEnv.url(tab);
        assertTrue(url, url.startsWith("file://") && url.contains("/layout/my-index.html") && url.contains("isroot=true"));
        assertFalse(url.contains("my.m3.cmp"));

        ImageView[] icon = new ImageView[1];
        // Either of the two icon fields may be the visible one. The one-element array keeps
        // whichever the condition found, so the click below uses that icon.
        await(() -> (icon[0] = icon(tab, "appIconFloat")) != null || (icon[0] = icon(tab, "appIcon")) != null);
        icon[0].performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("http://application.m3.cmp/v/layout/app-application.html", next.getStringExtra("url"));
    }

    /**
     * Reads a private ImageView field by reflection and returns it only while it is visible, so
     * await keeps polling while it is null or hidden. A missing field fails the test as an
     * AssertionError.
     */
    private static ImageView icon(FragmentTabBar tab, String name) {
        try {
            Field field = FragmentTabBar.class.getDeclaredField(name);
            field.setAccessible(true);
            ImageView view = (ImageView) field.get(tab);
            return view != null && view.getVisibility() == View.VISIBLE ? view : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
