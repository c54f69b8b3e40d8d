/*
 * Horizontal tab strip that keeps Tab objects in a list, shows each tab's custom view as a
 * weighted child, and turns clicks on those views into select, reselect and click callbacks for
 * every registered listener. A Tab inserts its view into the layout at its position when
 * customView is set, so position must be set before that; addTab only records the tab in the list.
 * When isExpand is true, measuring and layout switch to a grid of five columns in two rows. In
 * that mode onMeasure computes and caches each child's rectangle and onLayout applies it, and
 * selection stops sending unselect callbacks.
 */
package com.rentedex.cmp.common.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.rentedex.cmp.common.extentions.throttleFirstClick

@Suppress("DEPRECATION")
class TabLayout : LinearLayout {
    /**
     * Changed by select and setSelectedTabPosition, and compared against a clicked tab to choose
     * between reselect and select.
     */
    private var curSelect: Tab? = null
    /**
     * Switches onMeasure and onLayout to the grid and makes every click a plain select, with no
     * unselect or onClickTab callbacks.
     */
    var isExpand = false
    private val tabCheckListener = ArrayList<OnTabSelectedListener>()
    private var tabs = ArrayList<Tab>()
    /**
     * One rectangle per child, reused across passes; onLayout reads them by index, so it relies on
     * an expanded onMeasure pass with the same child count.
     */
    private val childrenBounds = mutableListOf<Rect>()

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
        fun onClickTab(tab: Tab)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Sets the current tab without notifying listeners, so a later click on that tab is treated as
     * a reselect; an index outside tabs throws.
     */
    fun setSelectedTabPosition(position: Int) {
        curSelect = tabs[position]
    }

    /**
     * For each listener, sends onTabUnselected for the previous tab (skipped when expanded or when
     * nothing was selected) and then onTabSelected; curSelect is assigned inside this loop.
     */
    private fun select(tab: Tab) {
        val previous = curSelect
        tabCheckListener.forEach {
            previous?.let { select ->
                if (!isExpand) {
                    it.onTabUnselected(select)
                }
            }
            curSelect = tab
            it.onTabSelected(tab)
        }
    }

    private fun clickView(tab: Tab) {
        tabCheckListener.forEach {
            it.onClickTab(tab)
        }
    }


    private fun reSelect() {
        tabCheckListener.forEach {
            curSelect?.let { select ->
                it.onTabReselected(select)
            }
        }
    }

    fun removeAllTabs() {
        tabs.clear()
        removeAllViews()
    }

    fun addTab(tab: Tab) {
        tabs.add(tab)
    }

    fun getTabCount() = tabs.size

    /**
     * Wraps the index by the tab count, e.g. with 3 tabs position 4 gives index 1; returns null
     * when there are no tabs.
     */
    fun getTabAt(position: Int): Tab? {
        return if (tabs.size >= 1) {
            return tabs[position.rem(tabs.size)]
        } else {
            null
        }
    }

    fun clearOnTabSelectedListeners() {
        tabCheckListener.clear()
    }

    fun addOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener) {
        tabCheckListener.add(onTabSelectedListener)
    }

    class Tab(var parent: TabLayout) {
        var customView: View? = null
            set(value) {
                field = value
                value?.let {
                    if (value.parent == null) {
                        // Inserted at position, so tabs whose position is left at the default 0
                        // are placed in front of earlier children.
                        parent.addView((value), position)
                        (value.layoutParams as LinearLayout.LayoutParams).apply {
                            this.weight = 1f
                            this.gravity = Gravity.CENTER
                            value.layoutParams = this
                        }
                    }
                }
                // Expanded: every click selects. Otherwise a click on the current tab reselects it
                // unless selectAnyWay is set, and any other click selects and then fires
                // onClickTab. The handler is attached even when the view already had a parent.
                value?.throttleFirstClick {
                    if (parent.isExpand) {
                        select()
                    } else if (parent.curSelect == this && !selectAnyWay) {
                        if (parent.curSelect == this) {
                            parent.reSelect()
                        }
                    } else {
                        select()
                        clickView()
                    }
                }
            }

        var position: Int = 0

        var tag: Any? = null

        /**
         * When true, clicking the already current tab goes through select and onClickTab instead
         * of onTabReselected.
         */
        var selectAnyWay = false

        fun select() {
            parent.select(this)
        }

        private fun clickView() {
            parent.clickView(this)
        }
    }

    /**
     * The new view has no parent yet, so the customView setter inserts it at the tab's position
     * and attaches its click handler.
     */
    fun replaceCustomView(index: Int, view: View) {
        removeView(tabs[index].customView)
        tabs[index].customView = view
        postInvalidate()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isExpand) {
            // 展开时每行放 5 个，从第 6 个起排到第二行
            val maxLine = 5
            val totalWidth = width
            // Column width comes from the current width, e.g. 1000 px gives 200 px per column.
            val itemWidth = totalWidth / maxLine
            // 57 dp in pixels, rounded by the +0.5 before truncation: at density 3, 171.5 becomes
            // a row height of 171.
            val itemHeightCur = 57 * context.resources.displayMetrics.density + 0.5f
            var remeasureHeight = 0
            var curWidth = 0
            var re_measure_w = 0
            val count = childCount
            for (i in 0 until count) {
                // Children from index 5 on sit in the second row, and the x offset restarts at 0
                // when index 5 is reached.
                if (i >= maxLine) {
                    remeasureHeight = itemHeightCur.toInt()
                }
                if (i == maxLine) {
                    curWidth = 0
                }
                val childView = getChildAt(i)
                measureChildWithMargins(
                    childView,
                    widthMeasureSpec,
                    0,
                    heightMeasureSpec,
                    remeasureHeight
                )
                curWidth += itemWidth
                val frameChild: Rect
                if (childrenBounds.size <= i) {
                    frameChild = Rect()
                    childrenBounds.add(frameChild)
                } else {
                    frameChild = childrenBounds.get(i)
                }
                // E.g. index 6 with 200 px columns and 171 px rows gives left 200, top 171, right
                // 400.
                frameChild.set(
                    curWidth - itemWidth,
                    remeasureHeight,
                    curWidth,
                    remeasureHeight + childView.measuredHeight
                )
                re_measure_w = curWidth.coerceAtLeast(re_measure_w)
                // The replacement params have weight 0 and default gravity, not the values set by
                // Tab.customView.
                childView.layoutParams = LinearLayout.LayoutParams(itemWidth, childView.measuredHeight)
            }
            // Height is twice the second-row offset, i.e. two rows once a sixth child exists;
            // width is the rightmost edge reached.
            setMeasuredDimension(re_measure_w, remeasureHeight * 2)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (isExpand) {
            val count = childCount
            for (i in 0 until count) {
                val child = getChildAt(i)
                // Needs an entry in childrenBounds for index i from the last expanded onMeasure.
                val frameChild = childrenBounds.get(i)
                child.layout(frameChild.left, frameChild.top, frameChild.right, frameChild.bottom)
            }
        } else {
            super.onLayout(changed, l, t, r, b)
        }
    }

}
