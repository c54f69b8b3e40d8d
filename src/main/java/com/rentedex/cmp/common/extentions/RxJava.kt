package com.rentedex.cmp.common.extentions

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/** Runs [action] on a worker thread after [ms]; skipped when [owner] is destroyed by then. */
fun delay(ms: Long, owner: LifecycleOwner? = null, action: () -> Unit): Disposable =
    Observable.timer(ms, TimeUnit.MILLISECONDS, Schedulers.io())
        .filter { owner == null || owner.lifecycle.currentState != Lifecycle.State.DESTROYED }
        .subscribe({ action() }, { it.printStackTrace() })
