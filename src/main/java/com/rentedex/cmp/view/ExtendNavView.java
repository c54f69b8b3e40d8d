/*
 * Implements a bottom panel that rests with only its first child showing above the bottom of its
 * grandparent, and slides up until its own bottom edge meets that bottom. setBarTop docks it using
 * the grandparent's height. toggle animates between the two positions in 200 ms while fading a
 * separate background view between alpha 0 and 0.5. Touch handling steals vertical drags over 20
 * pixels, dims the background during the drag, and on release opens or closes by the last drag
 * direction. The move, background, line and edit views are injected through setters and must be
 * set before the methods that use them run.
 */
package com.rentedex.cmp.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource;

public class ExtendNavView extends ConstraintLayout {

    /**
     * Y of the ACTION_DOWN seen while intercepting; the 20-pixel steal threshold is measured from
     * it.
     */
    float mDownY=0;
    /**
     * Either "up" or "down"; on release "up" opens the panel and any other value closes it.
     */
    String direction="down";

    private ConstraintLayout moveView;

    private View slideView;
    public void setEditText(TextView editText) {
        this.editText = editText;
    }

    private TextView editText;

    public void setSlideView(View slideView) {
        this.slideView = slideView;
    }

    public boolean isCanMove() {
        return canMove;
    }

    /**
     * Y of the initial touch, set both when intercepting and in onTouchEvent, so it exists even
     * when a child consumed the down event; each move is measured from it, not from the previous
     * move.
     */
    private float moveY;

    /**
     * Dereferences moveView, so setMoveView must run first; the handle view is visible only while
     * dragging is enabled.
     */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
        if(!canMove){
            moveView.setVisibility(GONE);

        }else {
            moveView.setVisibility(VISIBLE);
        }
    }

    /**
     * When false, onTouchEvent consumes every event without moving or dimming anything.
     */
    private boolean canMove;

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * When true, toggle shows and hides editText, so setEditText must have been called.
     */
    private boolean canEdit;

    public ExtendNavView(Context context) {
        super(context);

    }

    /**
     * Builds a new rectangle on each call, with 12-dimen corners while open and square corners
     * while closed, filled black in dark mode and white otherwise. toggle sets isOpen right after
     * queuing its animation, and the listeners that call this run once the animation starts or
     * ends, so they see the new state.
     */
    private GradientDrawable getDrawableByThemeAndStatus(){

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if(isOpen){
            drawable.setCornerRadius(getResources().getDimension(R.dimen.dimen_12));

        }else {
            drawable.setCornerRadius(0);

        }

        //渲染背景色
        if(SkinResource.isDarkMode()){
            drawable.setColor(getResources().getColor(R.color.black));

        }else {
            drawable.setColor(getResources().getColor(R.color.white));
        }
        return drawable;
    }
    public ExtendNavView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    /**
     * Closed Y, the grandparent's height minus the first child's height; for example 1000 - 120
     * gives 880, so 120 pixels peek above the bottom.
     */
    float child0Hight;

    /**
     * Grandparent height captured by setBarTop; it stays 0 until that runs after layout.
     */
    int height;
    /**
     * Needs an Activity context and a laid-out grandparent, or every height reads 0. It sets Y
     * directly, apart from the translationY that toggle animates, and it runs again at the end of
     * each close.
     */
    public void setBarTop() {

        setBackground(getDrawableByThemeAndStatus());
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        height= ((ViewGroup)getParent().getParent()).getHeight();
        child0Hight=height-getChildAt(0).getHeight();

        setY(height-getChildAt(0).getHeight());
        setVisibility(VISIBLE);

    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, which is 28.
     */
    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale+0.5f);
    }
    boolean isOpen=false;
    /**
     * Dimming overlay behind the panel: alpha 0.5 and visible while open, alpha 0 and GONE once
     * closed.
     */
    private View bg;

    public void setBackGroundView(View bg) {
        this.bg = bg;

    }

    /**
     * Opening targets translationY = height - own height - top; for example 1000 - 600 - 0 gives
     * 400, which puts the bottom edge at the grandparent's bottom. Closing targets child0Hight -
     * top.
     */
    public void toggle(boolean isUp) {

        if(isUp){

            if(height-this.getHeight()-this.getTop()==0){
                this.getHeight();
                this.getTop();

            }

            this.animate().setDuration(200).translationY(height-this.getHeight()-this.getTop());
            bg.animate().setDuration(200).alpha(0.5f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bg.setVisibility(VISIBLE);
                    setBackground(getDrawableByThemeAndStatus());
                    if(canEdit){
                        editText.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The divider line appears only after the open animation ends.
                    line.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The flag changes as soon as the animation is queued, not at its end, so a second
            // toggle within the 200 ms sees the new state.
            isOpen=true;

        }else{
            this.animate().setDuration(200).translationY(child0Hight-this.getTop());
            bg.animate().setDuration(200).alpha(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if(canEdit){
                        editText.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setBackground(getDrawableByThemeAndStatus());
                    bg.setVisibility(GONE);
                    // Docks again after closing and rereads the grandparent height in case it
                    // changed.
                    setBarTop();
                    line.setVisibility(INVISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            isOpen=false;

        }



    }

    public ExtendNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                moveY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mMove = ev.getY();
                float dy = Math.abs(mMove - mDownY);
                //移动距离超过阈值时拦截事件
                if (dy > 20) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!canMove){
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveY=event.getY();
                direction="down";
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - moveY;
                // v is the Y the panel would reach, but the panel does not move during a drag;
                // only the background alpha follows the finger.
                float v = this.getY() + dy;

                direction=(event.getY() - moveY)<0?"up":"down";
                // Alpha is (height - own height) / v * 0.5, capped at 0.5; for example height
                // 1000, own 600 and v 800 give 400 / 800 * 0.5 = 0.25.
                float i = (float) ((height - this.getHeight()) / v * 0.5);

                if(i>=0.5){
                    i=(float) 0.50;
                }
                bg.setAlpha(i);


                break;
            case MotionEvent.ACTION_UP:
                // Only the direction of the last move event counts, so a drag that ends moving
                // down closes the panel even if it went mostly up.
                if (direction.equals("down")) {
                    toggle(false);

                } else {
                    toggle(true);
                }


                break;
        }

        return true;

    }

    /**
     * Must precede setCanMove, which uses this view.
     */
    public void setMoveView(ConstraintLayout moveView) {
        this.moveView = moveView;
    }

    /**
     * Must be set before toggle's animation listeners run, since they change its visibility.
     */
    public void setLine(View line) {
        this.line = line;
    }

    private View line;
}
