/*
 * A started service that runs a repeating authorization check. Each start restarts a 55-second
 * RxJava timer. When the timer ends, the service runs CheckAuthUtil.check on the current top
 * activity. Success or skip starts the next countdown. Failure logs out, opens the login page and
 * clears every other activity. mDisposable is the one handle that startTime and closeTimer share,
 * so at most one countdown is pending at a time; onDestroy cancels it.
 */
package com.rentedex.cmp.ui.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.utiles.CheckAuthUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SafetyCheckService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be used through startService, which is
        // what openService does.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command, including repeated openService calls, resets the countdown to a full
        // 55 seconds, because startTime closes any pending timer first.
        startTime();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeTimer();
    }

    /**
     * 开始计时
     */
    public void startTime() {
        // Disposes the previous timer so repeated starts do not stack up several pending checks.
        closeTimer();
        //55秒后进行安全校验
        Observable.timer(55, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the subscription handle so that closeTimer and onDestroy can
                        // cancel this countdown.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread; the check's callbacks are what start the next
                        // countdown, at once when the check passes at once, so the finished timer
                        // is closed before the check.
                        closeTimer();
                        showPadPager();
                    }
                });
    }

    private void showPadPager() {
        Activity activity = BaseApplication.getInstance().getTopActivity();
        // With no live top activity, no check runs and no new timer is started, so the cycle stays
        // stopped until the next onStartCommand.
        if (activity != null && !activity.isDestroyed()) {
            CheckAuthUtil.check(activity, new CheckAuthUtil.CallBack() {
                @Override
                public void onSuccess() {
                    //重新开始计时
                    startTime();
                }

                @Override
                public void skip() {
                    //重新开始计时
                    startTime();
                }

                @Override
                public void onFailed(int count) {
                    //退出并跳转登录页
                    gotoLoginPager();
                }

                @Override
                public boolean needDismissWhenSuccess() {
                    return true;
                }
            });
        }

    }

    /**
     * On failure the session is ended and every activity except LoginActivity is cleared from the
     * app's stack.
     */
    private void gotoLoginPager() {
        Activity activity = BaseApplication.getInstance().getTopActivity();
        CMPChatPlugin.doLogoutThings(activity, true);
        CMPIntentUtil.toLoginActivity(activity, true, false);
        for (Activity activity1 : BaseApplication.getInstance().getActivityStack()) {
            // LoginActivity instances are kept. Destroyed entries are only removed from the stack,
            // and live ones are finished.
            if (!(activity1 instanceof LoginActivity)) {
                if (activity1.isDestroyed()) {
                    BaseApplication.getInstance().getActivityStack().remove(activity1);
                } else {
                    activity1.finish();
                }
            }
        }
    }

    /**
     * Handle of the pending countdown; it is null when no timer is pending.
     */
    private Disposable mDisposable;

    /**
     * 停止计时器
     */
    public void closeTimer() {
        // Nulling the field after dispose marks that no timer is pending, so a second call does
        // nothing.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Starts the service, which delivers onStartCommand and restarts the countdown.
     */
    public static void openService(Context context) {
        Intent intent = new Intent(context, SafetyCheckService.class);
        context.startService(intent);
    }

}
