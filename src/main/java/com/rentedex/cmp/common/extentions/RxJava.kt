package com.rentedex.cmp.common.extentions

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

private fun LifecycleOwner?.destroyed() = this != null && lifecycle.currentState == Lifecycle.State.DESTROYED

/** Runs [action] on a worker thread after [ms]; skipped when [owner] is destroyed by then. */
fun delay(ms: Long, owner: LifecycleOwner? = null, action: () -> Unit): Disposable =
    Observable.timer(ms, TimeUnit.MILLISECONDS, Schedulers.io())
        .filter { owner == null || owner.lifecycle.currentState != Lifecycle.State.DESTROYED }
        .subscribe({ action() }, { it.printStackTrace() })

/**
 * Runs [action] on the main thread after [ms]; when [owner] is destroyed by then,
 * [onOwnerDestroyed] runs instead.
 */
@JvmOverloads
fun delayThenRunOnUiThread(ms: Long, owner: LifecycleOwner? = null, onOwnerDestroyed: (() -> Unit)? = null,
                           action: () -> Unit): Disposable =
    Observable.timer(ms, TimeUnit.MILLISECONDS, Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            if (owner.destroyed()) onOwnerDestroyed?.invoke() else action()
        }, { it.printStackTrace() })

private fun intervalUntil(ms: Long, immediately: Boolean, owner: LifecycleOwner?, scheduler: Scheduler,
                          onSubscribe: ((Disposable) -> Unit)?, condition: (Int) -> Boolean): Disposable =
    Observable.interval(if (immediately) 0 else ms, ms, TimeUnit.MILLISECONDS, Schedulers.io())
        .observeOn(scheduler)
        .takeWhile { !owner.destroyed() }
        .takeUntil { count -> condition(count.toInt()) }
        .doOnSubscribe { onSubscribe?.invoke(it) }
        .subscribe({}, { it.printStackTrace() })

/**
 * Every [ms] (the first at once when [immediately]) asks [filter] on a worker thread with the
 * count of the tick, until it answers true or [owner] is destroyed.
 */
@JvmOverloads
fun intervalUntilSuccess(ms: Long, immediately: Boolean, owner: LifecycleOwner? = null,
                         onSubscribe: ((Disposable) -> Unit)? = null, filter: (Int) -> Boolean): Disposable =
    intervalUntil(ms, immediately, owner, Schedulers.io(), onSubscribe, filter)

/** The same as intervalUntilSuccess, asking [condition] on the main thread. */
@JvmOverloads
fun intervalUntilSuccessOnMain(ms: Long, immediately: Boolean, owner: LifecycleOwner? = null,
                               onSubscribe: ((Disposable) -> Unit)? = null, condition: (Int) -> Boolean): Disposable =
    intervalUntil(ms, immediately, owner, AndroidSchedulers.mainThread(), onSubscribe, condition)

/** Runs [action] on the main thread: at once when called there, else posted. */
fun <T> runOnUiThread(action: () -> T) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        Handler(Looper.getMainLooper()).post { action() }
    }
}

/** Work on a worker thread, results on the main thread. */
fun <T> io_main(observable: Observable<T>): Observable<T> =
    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
