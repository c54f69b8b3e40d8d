/*
 * Inflates the title bar into itself, keeps references to its parts, and offers getters plus
 * factories for right-side buttons. Changes to the title position, close button or buttons call
 * dealTitlePaddingVisiables, which after layout sets the title's margins from the widths of the
 * start and end buttons. Callers may hide the bar; with setSlideShowWhenHide on,
 * onInterceptTouchEvent watches for a downward drag that starts near the top and shows the bar
 * again, sliding it in unless showNoAnim is set.
 */
package com.rentedex.cmp.libCommonTitle;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.utils.DisplayUtil;

/**
 * A vertical layout that puts a title bar (back, close, left buttons, title, right buttons and a
 * divider) above its own children, with a fake status bar above that.
 */
public class TitledLinearLayout extends LinearLayout {
    private final LifecycleFragment.FakeStatusHolder fakeStatusBar;
    private final RelativeLayout titleBar;
    private final LinearLayout leftGroup, backLL, closeLL, leftLL, rightLL;
    private final ImageView backIv;
    private final TextView backTv, titleTv, rightDefaultTv;
    private final View divider;
    /** 0: title centred; 1: title at the start, bold and larger (a root page). */
    private int titlePosition;
    /**
     * Holds the centred title's size in px, saved before switching to a start title so it can be
     * restored.
     */
    private float centerTitleSizePx;
    private Typeface centerTitleTypeface;
    /**
     * This is the bar height from the layout, read at construction; it serves as the slide
     * distance and as both touch thresholds.
     */
    private int titleBarOriginHeight;
    private boolean slideShowWhenHide, showNoAnim;
    /**
     * -1 means no downward drag is armed.
     */
    private float downY = -1;
    /**
     * These are the colours that reset reapplies; the setters overwrite them, so a later reset
     * keeps colours set since.
     */
    private int defBgColor, defTextColor;

    public TitledLinearLayout(Context context) {
        this(context, null);
    }

    public TitledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attached to this layout with the bar views first, so children declared in XML are added
        // after them and sit below the bar.
        LayoutInflater.from(context).inflate(R.layout.view_titled_linear_layout, this, true);
        titleBar = findViewById(R.id.tll_title_bar);
        leftGroup = findViewById(R.id.tll_left_group);
        backLL = findViewById(R.id.tll_back);
        backIv = findViewById(R.id.tll_back_iv);
        backTv = findViewById(R.id.tll_back_tv);
        closeLL = findViewById(R.id.tll_close);
        leftLL = findViewById(R.id.tll_left);
        titleTv = findViewById(R.id.tll_title);
        rightLL = findViewById(R.id.tll_right);
        rightDefaultTv = findViewById(R.id.tll_right_tv);
        divider = findViewById(R.id.tll_divider);
        defBgColor = getResources().getColor(R.color.title_bg);
        defTextColor = getResources().getColor(getTitleDefColorRes());
        // The fake status bar starts with the default title background colour.
        fakeStatusBar = new LifecycleFragment.FakeStatusHolder(findViewById(R.id.tll_fake_status), defBgColor);
        titleBarOriginHeight = titleBar.getLayoutParams().height;
        // The starting centred size, used if the title is switched back before ever being saved.
        centerTitleSizePx = titleTv.getTextSize();
    }

    /** The colour resource of the title's text and icons. */
    public static int getTitleDefColorRes() {
        return R.color.title_def_fc;
    }

    /** The start margin (dp) of a title at the start. */
    public static float getLeftTitleTvLeftPadding() {
        return 16;
    }

    /** The text size (dp) of a title at the start. */
    public static float getLeftTitleTvDefSize() {
        return 22;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public LinearLayout getBackLL() {
        return backLL;
    }

    public ImageView getBackIv() {
        return backIv;
    }

    public TextView getBackTv() {
        return backTv;
    }

    public LinearLayout getCloseLL() {
        return closeLL;
    }

    public void setCloseVisible(boolean visible) {
        closeLL.setVisibility(visible ? VISIBLE : GONE);
        // The close button's width is part of the start width, so the margins are recomputed.
        dealTitlePaddingVisiables();
    }

    public LinearLayout getLeftLL() {
        return leftLL;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public LinearLayout getRightLL() {
        return rightLL;
    }

    public TextView getRightDefaultTv() {
        return rightDefaultTv;
    }

    public View getDivider() {
        return divider;
    }

    public LifecycleFragment.FakeStatusHolder getFakeStatusBar() {
        return fakeStatusBar;
    }

    /** A new icon button for the right side, not yet added. */
    public ImageView getRightIvInstance() {
        ImageView iv = new ImageView(getContext());
        int pad = DisplayUtil.dip2px(10);
        iv.setPadding(pad, pad, pad, pad);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each button is 40dp wide with 10dp padding and fills the bar's height, using
        // LinearLayout params to suit rightLL.
        iv.setLayoutParams(new LayoutParams(DisplayUtil.dip2px(40), ViewGroup.LayoutParams.MATCH_PARENT));
        return iv;
    }

    /** A new text button for the right side, not yet added. */
    public TextView getRightTvInstance() {
        TextView tv = new TextView(getContext());
        int pad = DisplayUtil.dip2px(10);
        tv.setPadding(pad, 0, pad, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(defTextColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    public int getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(int position) {
        // Returning on the same position keeps the saved centred size and typeface from being
        // overwritten with the start style.
        if (position == titlePosition) {
            return;
        }
        titlePosition = position;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        if (position == 1) {
            // Size and typeface are saved only on switching to 1; any other value is treated as
            // centred and restores them.
            centerTitleSizePx = titleTv.getTextSize();
            centerTitleTypeface = titleTv.getTypeface();
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getLeftTitleTvDefSize());
        } else {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTv.setTypeface(centerTitleTypeface);
            // Restored in px because getTextSize returns px.
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTitleSizePx);
        }
        titleTv.setLayoutParams(lp);
        dealTitlePaddingVisiables();
    }

    public int getTitleBarOriginHeight() {
        return titleBarOriginHeight;
    }

    public void setTitleBarOriginHeight(int height) {
        titleBarOriginHeight = height;
    }

    /**
     * Keeps the title clear of the buttons once they are laid out: a centred title keeps the same
     * margin on both sides, a title at the start follows the visible start buttons.
     */
    public void dealTitlePaddingVisiables() {
        // Posting runs the calculation after layout so getWidth gives real widths; before layout
        // they are 0.
        post(() -> {
            int start = 0;
            for (int i = 0; i < leftGroup.getChildCount(); i++) {
                View child = leftGroup.getChildAt(i);
                int visibility = child.getVisibility();
                // Invisible children count only for a centred title, which keeps it symmetric. For
                // example, with back 48px visible, close GONE and rightLL 80px wide, a centred
                // title gets 80px on both sides, while a start title gets 48px plus 16dp at the
                // start and 80px at the end.
                if (visibility == VISIBLE || (visibility == INVISIBLE && titlePosition == 0)) {
                    start += child.getWidth();
                }
            }
            // A GONE right group adds no width.
            int end = rightLL.getVisibility() == GONE ? 0 : rightLL.getWidth();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            if (titlePosition == 1) {
                lp.setMarginStart(start + DisplayUtil.dip2px(getLeftTitleTvLeftPadding()));
                lp.setMarginEnd(end);
            } else {
                // Equal margins on both sides keep a centred title truly centred while clearing
                // the wider side.
                lp.setMarginStart(Math.max(start, end));
                lp.setMarginEnd(Math.max(start, end));
            }
            titleTv.setLayoutParams(lp);
        });
    }

    /** Back to the default title: no title text or H5 buttons, default colours and back button. */
    public void reset() {
        titleTv.setText("");
        leftLL.removeAllViews();
        rightLL.removeAllViews();
        rightDefaultTv.setText("");
        // removeAllViews also removed the default right text, so it is added back.
        rightLL.addView(rightDefaultTv);
        rightLL.setVisibility(VISIBLE);
        backIv.setImageResource(R.drawable.title_caltemex_back);
        backTv.setText("");
        // A start title keeps back INVISIBLE, which contributes no width in that mode, so the
        // title sits at the start padding.
        backLL.setVisibility(titlePosition == 1 ? INVISIBLE : VISIBLE);
        closeLL.setVisibility(GONE);
        divider.setVisibility(VISIBLE);
        setDefBgColor(defBgColor);
        setDefTextColor(defTextColor);
        dealTitlePaddingVisiables();
    }

    public void setDefBgColor(int color) {
        defBgColor = color;
        titleBar.setBackgroundColor(color);
    }

    public void setDefTextColor(int color) {
        defTextColor = color;
        titleTv.setTextColor(color);
        backTv.setTextColor(color);
        rightDefaultTv.setTextColor(color);
        backIv.setColorFilter(color);
    }

    /** Whether a hidden title bar comes back when the user pulls down from the top. */
    public void setSlideShowWhenHide(boolean slideShowWhenHide) {
        this.slideShowWhenHide = slideShowWhenHide;
    }

    /** Whether the title bar comes in without sliding; a shown bar slides in unless so. */
    public void showTitleBarNoAnim(boolean noAnim) {
        showNoAnim = noAnim;
        titleBar.animate().cancel();
        // Any running slide is cancelled first; with no animation, or a bar that is not visible,
        // only the offset is cleared.
        if (noAnim || titleBar.getVisibility() != VISIBLE) {
            titleBar.setTranslationY(0);
        } else {
            // The bar starts one bar height above its place and slides down over 200 ms.
            titleBar.setTranslationY(-titleBarOriginHeight);
            titleBar.animate().translationY(0).setDuration(200);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a GONE bar with pull-to-show enabled is watched.
        if (slideShowWhenHide && titleBar.getVisibility() == GONE) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A press within the top bar height arms the drag; a press anywhere lower disarms
                // it.
                downY = ev.getY() < titleBarOriginHeight ? ev.getY() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0
                    && ev.getY() - downY > titleBarOriginHeight) {
                downY = -1;
                titleBar.setVisibility(VISIBLE);
                showTitleBarNoAnim(showNoAnim);
            }
        }
        // The parent's decision is returned, so children still receive these touches.
        return super.onInterceptTouchEvent(ev);
    }
}
