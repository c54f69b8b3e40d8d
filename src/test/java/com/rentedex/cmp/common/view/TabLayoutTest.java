/*
 * Builds a TabLayout with TextView tabs in a plain activity and clicks the tabs' custom views. A
 * listener writes every callback into one ordered event list, and each test compares that list as
 * a whole. In the collapsed layout a click gives select and click events, or a reselect for the
 * current tab. In the expanded layout, measuring at 1000 px wide puts the tabs in rows of five,
 * and a click selects the tab without click or unselect events.
 */
package com.rentedex.cmp.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's tab bar: collapsed (one row) and expanded (rows of five). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TabLayoutTest {
    /**
     * Each callback adds "kind position" here in the order it fired. Tests compare this list with
     * the exact expected sequence.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Adds count tabs at positions 0 to count-1, each with a TextView as its custom view. Clicks
     * go to these views, and the listener reports positions through getPosition.
     */
    private TabLayout tabLayout(int count) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TabLayout layout = new TabLayout(activity);
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = new TabLayout.Tab(layout);
            tab.setPosition(i);
            tab.setCustomView(new TextView(activity));
            layout.addTab(tab);
        }
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                events.add("selected " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                events.add("unselected " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                events.add("reselected " + tab.getPosition());
            }

            @Override
            public void onClickTab(TabLayout.Tab tab) {
                events.add("click " + tab.getPosition());
            }
        });
        return layout;
    }

    /**
     * Moves the fake clock forward 2 s before each click. On the view's clock, no two clicks in a
     * test are then less than two seconds apart.
     */
    private void click(TabLayout layout, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        layout.getTabAt(position).getCustomView().performClick();
    }

    @Test
    public void clickSelectsTabsAndReselectsTheCurrentOne() {
        TabLayout layout = tabLayout(3);
        click(layout, 1);
        click(layout, 2);
        click(layout, 2);
        // A new tab's selection comes before its click event, and the old tab is unselected before
        // the new one is selected. A second click on tab 2 gives only "reselected 2", with no
        // click event.
        assertEquals(Arrays.asList("selected 1", "click 1", "unselected 1", "selected 2", "click 2", "reselected 2"), events);
    }

    @Test
    public void expandedLayoutPutsTabsInRowsOfFiveAndSelectsWithoutClickEvents() {
        TabLayout layout = tabLayout(7);
        // Lays the tabs out collapsed before the first click, so tab 0 is selected while the
        // layout is still one row.
        layout.layout(0, 0, 1000, 100);
        click(layout, 0);
        layout.setExpand(true);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        // Index 5 is the first tab of the second row, so it starts at left 0. Its top is 57 dp
        // rounded to pixels; at density 1.0 that is (int)(57 + 0.5) = 57.
        View sixth = layout.getChildAt(5);
        assertEquals(0, sixth.getLeft());
        assertEquals((int) (57 * layout.getResources().getDisplayMetrics().density + 0.5f), sixth.getTop());
        // The seventh tab is second in its row. The column width is 1000 / 5 = 200 px, so its left
        // is 200.
        assertEquals(200, layout.getChildAt(6).getLeft());
        click(layout, 6);
        // In expanded mode, clicking tab 6 adds only "selected 6", with no "unselected 0" and no
        // "click 6".
        assertEquals(Arrays.asList("selected 0", "click 0", "selected 6"), events);
    }
}
