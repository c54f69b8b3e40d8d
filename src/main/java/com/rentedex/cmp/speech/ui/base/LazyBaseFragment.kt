package com.rentedex.cmp.speech.ui.base

import com.rentedex.cmp.common.base.LifecycleFragment

/** A page that loads its data the first time it becomes visible. */
abstract class LazyBaseFragment : LifecycleFragment() {
    private var loaded = false

    abstract fun loadData()

    override fun handleUserVisibleHint(nowVisible: Boolean) {
        super.handleUserVisibleHint(nowVisible)
        if (nowVisible && !loaded && view != null) {
            loaded = true
            loadData()
        }
    }
}
