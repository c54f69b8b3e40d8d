/*
 * Builds a bar from a 56-high first child and a 200-high second child in a wrap-content frame,
 * then checks where the bar sits after opening and closing, by toggle or by touch. After
 * setBarTop, only the bar's first 56 pixels show at the bottom of its parent. When open, the bar's
 * bottom edge lines up with the parent's bottom. The animations run by idling the main looper for
 * 500 ms, and the background and line views handed to the bar change visibility along with it.
 */
package com.rentedex.cmp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The main screen's bottom bar that opens over the screen to show all the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ExtendNavViewTest {

    @Test
    public void opensFlushWithTheBottomAndClosesBackToItsBar() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View bg = new View(activity);
        View line = new View(activity);
        ExtendNavView nav = barOnScreen(activity, bg, line);
        nav.setBarTop();
        int height = ((View) nav.getParent()).getHeight();
        // Closed means y is the parent height minus 56. With a parent 800 high, the bar's top sits
        // at 744 and the 200-high part lies below the edge.
        assertEquals(height - 56, nav.getY(), 0.5f);

        nav.toggle(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Open means y plus the bar's 256 height equals the parent height, so with a parent 800
        // high y is 544.
        assertEquals(height, nav.getY() + nav.getHeight(), 0.5f);
        assertEquals(View.VISIBLE, bg.getVisibility());
        // While the bar is open, the background shows at half alpha.
        assertEquals(0.5f, bg.getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, line.getVisibility());

        nav.toggle(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(height - 56, nav.getY(), 0.5f);
        // Closing sets the background to GONE but the line only to INVISIBLE.
        assertEquals(View.GONE, bg.getVisibility());
        assertEquals(View.INVISIBLE, line.getVisibility());
    }

    /** A tap on the opened bar, right after the upward drag that opened it, closes it again. */
    @Test
    public void aTapAfterAnUpwardDragClosesTheBar() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ExtendNavView nav = barOnScreen(activity, new View(activity), new View(activity));
        // Dragging only works with a move view set and setCanMove(true).
        nav.setMoveView(new ConstraintLayout(activity));
        nav.setCanMove(true);
        nav.setBarTop();
        int height = ((View) nav.getParent()).getHeight();

        // The finger goes down at y 40 and comes up at 10, a 30-pixel upward drag, which opens the
        // bar fully.
        touch(nav, MotionEvent.ACTION_DOWN, 40);
        touch(nav, MotionEvent.ACTION_MOVE, 10);
        touch(nav, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(height, nav.getY() + nav.getHeight(), 0.5f);

        // A tap with no movement on the opened bar closes it again.
        touch(nav, MotionEvent.ACTION_DOWN, 40);
        touch(nav, MotionEvent.ACTION_UP, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(height - 56, nav.getY(), 0.5f);
    }

    /** A bar 56 high (200 more when open) laid out on the screen, over the background and line given. */
    private static ExtendNavView barOnScreen(Activity activity, View bg, View line) {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout parent = new FrameLayout(activity);
        ExtendNavView nav = new ExtendNavView(activity);
        nav.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56));
        nav.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        parent.addView(nav, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(parent);
        root.addView(bg);
        root.addView(line);
        activity.setContentView(root);
        // Lets the layout pass run, so the parent has a height before the tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        nav.setBackGroundView(bg);
        nav.setLine(line);
        return nav;
    }

    /**
     * Sends one touch at x 10, with its down time and event time both set to now, and recycles the
     * event after dispatch.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
