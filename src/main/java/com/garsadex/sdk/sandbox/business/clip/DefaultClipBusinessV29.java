/*
 * Intercepts the hosting app's calls to the system clipboard service and answers them from a clip
 * held in the sandbox. Bit flags in the configured mode decide whether copied content reaches the
 * system clipboard in full, is cut to a length limit, or is swapped for a marked copy. A
 * singleton, built on the first getInstance, works out which of three IClipboard call signatures
 * the device offers and snapshots the system clip. It then registers broadcast receivers that
 * exchange clip data with other apps holding the clipboard permission, and subscribes to system
 * clipboard changes. registerHook installs one handler whose defaultInvoke sends each intercepted
 * method to the matching routine here and forwards every other name to the real service; those
 * paths share currentClip, clipHistory, latestSource and latestSecureApp.
 */
package com.garsadex.sdk.sandbox.business.clip;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.atrust.JNIBridge.JniTool;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.BaseBusiness;
import com.garsadex.sdk.sandbox.common.res.StringRes;
import com.garsadex.sdk.sandbox.common.utils.ClipDataCompat;
import com.garsadex.sdk.sandbox.common.utils.IsolateEventUtils;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;
import com.garsadex.sdk.sandbox.config.ClipboardConfig;
import com.garsadex.sdk.sandbox.hook.handler.MethodHandler;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.proxy.clip.ClipboardServiceProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 提供 setClipData 的过滤、限制等操作
 */
public class DefaultClipBusinessV29 extends BaseBusiness {
    private static final String TAG = "DefaultClipBusinessV29";
    private static final String ACTION_REQUEST_SECURE_CLIPBOARD_DATA = "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA";
    private static final String ACTION_SECURE_CLIPBOARD_CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    private static final String ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5 = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5";
    /**
     * Only a suffix: registerSecureReceiver prefixes it with the app's package name, so each app
     * listens for replies on its own action.
     */
    private static final String ACTION_RESPOND_SECURE_CLIPBOARD_DATA = ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
    //安全应用间收发剪贴板广播所需的签名级权限
    private static final String PERMISSION_SECURE_CLIPBOARD = "com.garsadex.permission.SECURE_CLIPBOARD";
    private static final String EXTRA_CLIPDATA = "extra_clipdata";
    private static final String EXTRA_RESPOND_ACTION = "extra_respond_action";
    private static final String EXTRA_PACKAGENAME = "extra_packagename";
    private static final String EXTRA_LATEST = "extra_latest";
    /**
     * Marks clips produced by interceptClipDataWithLimit, so they can be recognised when read back
     * from the system clipboard.
     */
    private static final String EXTRA_IS_INTERCEPTED_CLIPDATA = "is_interceptedClipData";
    /**
     * Marks clips produced by buildSecureClip; isMarkedSysClipData treats this flag and the one
     * above alike.
     */
    private static final String KEY_SECURE_LATEST = "key_secure_latest";
    private static final String KEY_SECURE_PACKAGE = "key_secure_package";

    /**
     * Indexes 0 and 1 select a slot in clipHistory and are also the values stored in latestSource.
     */
    private static final int MSG_CLIPBOARD_CHANGED = 1;
    private static final int INDEX_SYSTEM = 0;
    private static final int INDEX_SECURE = 1;

    /**
     * Mode bits are tested as (getMode() & FLAG) != 0. For example, mode 6 sets SYSTEM_CLIPBOARD
     * and SEND_BROADCAST: reads follow the system clipboard and writes are broadcast, but content
     * is not copied out unless a permitted copy length is set.
     */
    private static final int FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD = 1;
    private static final int FLAG_SYSTEM_CLIPBOARD = 2;
    private static final int FLAG_SEND_BROADCAST = 4;
    private static final int FLAG_LATEST = 8;

    /**
     * Takes the reply to the request sent by registerSecureReceiver; because hasSecureClip becomes
     * true on the first reply, later replies are ignored.
     */
    private final BroadcastReceiver initDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasSecureClip || intent == null) {
                return;
            }
            hasSecureClip = true;
            clipHistory[INDEX_SECURE] = getClipDataFromIntent(intent);
            latestSecureApp = getPackageNameFromIntent(intent);
            // Keeps the current latestSource when the reply has no such extra.
            latestSource = intent.getIntExtra(EXTRA_LATEST, latestSource);
            SandboxLog.i(TAG, "Clipboard Init Done," +
                    "mLatest: " + latestSource +
                    ",mLatestCopiedSecureApp: " + latestSecureApp);
            // The isolation rule is applied only when the responding app reports the secure side
            // as the latest writer; needNotify is false because this runs at start-up.
            if (latestSource == INDEX_SECURE && (clipConfig.getMode() & FLAG_LATEST) != 0) {
                updateClipDataForIsolateEvent(latestSecureApp, false);
            }
        }
    };

    /**
     * Answers other apps' data requests with this app's secure clip, the package that wrote it and
     * which side is latest.
     */
    private final BroadcastReceiver respondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an app that already holds a secure clip answers; the others let the ordered
            // broadcast go on.
            if (!hasSecureClip || intent == null) {
                return;
            }
            // Stops the ordered broadcast, so one app answers per request; init gives this
            // receiver a random priority, so which app answers can vary.
            abortBroadcast();
            final String respondAction = intent.getStringExtra(EXTRA_RESPOND_ACTION);
            if (TextUtils.isEmpty(respondAction)) {
                return;
            }
            // The reply goes to the action the requester named, which is its package-specific
            // response action.
            Intent respondIntent = new Intent(respondAction);
            putClipDataIntoIntent(respondIntent, clipHistory[INDEX_SECURE]);
            putPackageNameIntoIntent(respondIntent, latestSecureApp);
            respondIntent.putExtra(EXTRA_LATEST, latestSource);
            DefaultClipBusinessV29.this.context.sendBroadcast(respondIntent, PERMISSION_SECURE_CLIPBOARD);
        }
    };

    /**
     * Fires when another app's setPrimaryClip broadcasts a change. The secure slot is always
     * updated, but currentClip changes and listeners hear of it only under FLAG_LATEST.
     */
    private final BroadcastReceiver changedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SandboxLog.i(TAG, "Secure Clipboard Changed: " + SandboxManager.getContext().getPackageName());
            hasSecureClip = true;
            clipHistory[INDEX_SECURE] = getClipDataFromIntent(intent);
            latestSource = INDEX_SECURE;
            latestSecureApp = getPackageNameFromIntent(intent);
            if ((clipConfig.getMode() & FLAG_LATEST) != 0) {
                updateClipDataForIsolateEvent(latestSecureApp, true);
            }
        }
    };

    /**
     * Registered without a permission in init. Under FLAG_LATEST it reapplies the isolation rule;
     * otherwise it reverts currentClip to the last system clip without notifying listeners.
     */
    private final BroadcastReceiver switchH5Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SandboxLog.i(TAG, "onReceive: switch to H5 app ");
            if ((clipConfig.getMode() & FLAG_LATEST) != 0) {
                updateClipDataForIsolateEvent(latestSecureApp, true);
            } else {
                currentClip = clipHistory[INDEX_SYSTEM];
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the instance, so
     * system changes reported on binder threads are handled there.
     */
    private final Handler clipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLIPBOARD_CHANGED) {
                SandboxLog.i(TAG, "System Clipboard Changed");
                // The system slot is always refreshed and marked latest; the app sees the new clip
                // and listeners are told only with FLAG_SYSTEM_CLIPBOARD.
                clipHistory[INDEX_SYSTEM] = getSystemPrimaryClip();
                latestSource = INDEX_SYSTEM;
                if ((clipConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
                    currentClip = clipHistory[INDEX_SYSTEM];
                    notifyClipListeners();
                }
            }
        }
    };

    /**
     * Passed to the real clipboard service by startSystemClipboardMonitor; the service calls it
     * when the system clip changes.
     */
    private final IOnPrimaryClipChangedListener.Stub primaryClipListener = new IOnPrimaryClipChangedListener.Stub() {
        //监听粘贴板变化
        @Override
        public void dispatchPrimaryClipChanged() {
            //忽略由本应用写入系统剪切板所触发的通知
            if (Build.VERSION.SDK_INT >= 32) {
                // On API 32 and above, a clip whose first item's intent carries the
                // KEY_SECURE_PACKAGE value that buildSecureClip stamps came from this class's own
                // write, so the change is skipped.
                ClipData systemClipData = getSystemPrimaryClip();
                if (systemClipData == null || systemClipData.getItemCount() < 0 || systemClipData.getItemAt(0) == null) {
                    SandboxLog.w(TAG, "dispatchPrimaryClipChanged systemClipData is null");
                } else {
                    Intent intent = systemClipData.getItemAt(0).getIntent();
                    if (intent == null) {
                        SandboxLog.w(TAG, "dispatchPrimaryClipChanged intent is null");
                    } else {
                        if (TextUtils.equals(intent.getStringExtra(KEY_SECURE_PACKAGE), JniTool.getPackageName())) {
                            SandboxLog.w(TAG, "dispatchPrimaryClipChanged is return");
                            return;
                        }
                    }
                }
            }
            // Reached below API 32, when the clip cannot be inspected, or when the stamp does not
            // match.
            clipHandler.sendEmptyMessage(MSG_CLIPBOARD_CHANGED);
        }
    };

    private static DefaultClipBusinessV29 instance;
    private Context context;
    private IInterface clipboardService;
    private String packageName;
    /**
     * Integer division by 100000 gives the Android user id; for example, uid 1010123 yields user
     * 10.
     */
    private int userId;
    /**
     * Set when the IClipboardC signature exists; in that case initClipboardApis returns early and
     * both B flags stay false.
     */
    private boolean useClipboardC;
    /**
     * Only reads use useClipboardB (getPrimaryClip exists). Writes and listener registration use
     * hasClipboardB (hasPrimaryClip exists).
     */
    private boolean useClipboardB;
    private boolean hasClipboardB;
    private String latestSecureApp;
    private boolean hasSecureClip;
    /**
     * Slot INDEX_SYSTEM holds the last system clip and slot INDEX_SECURE holds the last clip
     * received from another app's broadcast.
     */
    private ClipData[] clipHistory = new ClipData[2];
    private int latestSource = INDEX_SYSTEM;
    private ClipboardConfig clipConfig;
    private ClipboardServiceProxy hookSource;
    /**
     * The clip returned to the app by getPrimaryClip and used for the has and description checks.
     */
    private ClipData currentClip = null;

    /**
     * Listeners the app registers through the hooked addPrimaryClipChangedListener; every access
     * locks on the list itself.
     */
    private final List<IOnPrimaryClipChangedListener> clipListeners = new ArrayList<>();

    ///---------------------------------- Init
    private DefaultClipBusinessV29(ClipboardServiceProxy hook) {
        clipConfig = (ClipboardConfig) ConfigManager.getConfig("clipboard");
        hookSource = hook;
        //初始化相关IClipboardService接口，区分版本
        init();
    }

    /**
     * The hook argument matters only on the first call; later calls return the existing instance
     * built with the first hook.
     */
    public static DefaultClipBusinessV29 getInstance(ClipboardServiceProxy hook) {
        synchronized (ClipBusinessProvider.class) {
            if (instance == null) {
                instance = new DefaultClipBusinessV29(hook);
            }
            return instance;
        }
    }

    /**
     * initClipboardApis must run before getSystemPrimaryClip and startSystemClipboardMonitor,
     * since both branch on the flags it sets.
     */
    private void init() {
        context = SandboxManager.getContext();
        packageName = context.getPackageName();
        clipboardService = SandboxManager.getBaseClipBoardManager();
        userId = context.getApplicationInfo().uid / 100000;
        initClipboardApis();
        clipHistory[INDEX_SYSTEM] = getSystemPrimaryClip();
        latestSource = INDEX_SYSTEM;
        if ((clipConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            currentClip = clipHistory[INDEX_SYSTEM];
        }

        //注册获取数据的広播接收者
        registerSecureReceiver();
        // Gives this app's responder a time-seeded random priority from 0 to 999 among apps
        // answering the same ordered request.
        Random random = new Random(System.currentTimeMillis());
        IntentFilter filter = new IntentFilter(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
        filter.setPriority(random.nextInt(1000));
        //注册获取数据的广播接收者
        context.registerReceiver(respondReceiver, filter, PERMISSION_SECURE_CLIPBOARD, null);
        IntentFilter changedFilter = new IntentFilter(ACTION_SECURE_CLIPBOARD_CHANGED);
        context.registerReceiver(changedReceiver, changedFilter, PERMISSION_SECURE_CLIPBOARD, null);
        IntentFilter switchH5Filter = new IntentFilter(ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5);
        context.registerReceiver(switchH5Receiver, switchH5Filter);
        //监听粘贴板变化
        startSystemClipboardMonitor();
    }

    /**
     * Each probe's exception is swallowed, leaving its flag false; if all probes fail, calls fall
     * through to the IClipboardA signatures.
     */
    private void initClipboardApis() {
        try {
            useClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (useClipboardC) {
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            useClipboardB = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception ignored) {
        }
        try {
            hasClipboardB = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception ignored) {
        }
    }

    /**
     * A failure is only logged, after which system changes never reach clipHistory through the
     * handler.
     */
    private void startSystemClipboardMonitor() {
        try {
            if (useClipboardC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener
                        .call(clipboardService, primaryClipListener, packageName, userId);
            } else if (hasClipboardB) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener.call(clipboardService, primaryClipListener);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.call(clipboardService, primaryClipListener, packageName);
            }
        } catch (Exception e) {
            SandboxLog.e(TAG, "startSystemClipboardMonitor failed ", e);
        }
    }

    /**
     * The reply action is the package name followed by ACTION_RESPOND_SECURE_CLIPBOARD_DATA, and
     * it is sent inside the request so responders know where to answer.
     */
    private void registerSecureReceiver() {
        //注册广播接收者，用来接受响应获取数据request
        final String action = context.getPackageName() + ACTION_RESPOND_SECURE_CLIPBOARD_DATA;
        IntentFilter intentFilter = new IntentFilter(action);
        context.registerReceiver(initDoneReceiver, intentFilter, PERMISSION_SECURE_CLIPBOARD, null);
        //发送广播告诉其他app获取数据
        hasSecureClip = false;
        Intent intent = new Intent(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
        intent.putExtra(EXTRA_RESPOND_ACTION, action);
        // Sent as ordered so the first responder can abort it.
        context.sendOrderedBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
    }
    ///---------------------------------- END Init

    /**
     * 处理 getPrimaryClip 接口
     */
    public ClipData getPrimaryClip() {
        SandboxLog.e(TAG, "getPrimaryClip");
        SandboxLog.e(TAG, "getPrimaryClip");
        // With FLAG_SYSTEM_CLIPBOARD, the system clip is read again on every call. A
        // sandbox-marked clip leaves currentClip as it is; an unmarked one is adopted through
        // updateClipData. Without the flag, currentClip is returned as the setters and receivers
        // left it.
        if ((clipConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            ClipData systemClipData = getSystemPrimaryClip();
            SandboxLog.i(TAG, "getPrimaryClip data" + systemClipData);
            if (isMarkedSysClipData(systemClipData)) {
                SandboxLog.i(TAG, "getPrimaryClip SYSTEM_CLIPBOARD system:" + systemClipData);
                SandboxLog.i(TAG, "getPrimaryClip SYSTEM_CLIPBOARD secure:" + clipHistory[INDEX_SECURE]);
            } else {
                updateClipData(systemClipData);
                // buildSecureClip is called here only for the log text; its result is discarded.
                SandboxLog.i(TAG, "getPrimaryClip 2:" + buildSecureClip(systemClipData));
            }
        }
        return currentClip;
    }

    /**
     * hasClipboardText 等价于 hasPrimaryClip
     */
    private boolean hasClipboardText(String pkgName) {
        SandboxLog.i(TAG, "hasClipboardText");
        boolean res;
        boolean sysHasClip = false;
        if ((clipConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            // Always uses the IClipboardC signature, whatever initClipboardApis detected.
            sysHasClip = IClipboard.IClipboardC.hasClipboardText.call(clipboardService, pkgName, userId);
            SandboxLog.i(TAG, "hasClipboardText SYSTEM_CLIPBOARD:" + sysHasClip);
        }
        // Under FLAG_LATEST, the result is true if either side has a clip; for example, an empty
        // system clipboard and a one-item currentClip give true.
        if ((clipConfig.getMode() & FLAG_LATEST) != 0) {
            res = sysHasClip || (currentClip != null && currentClip.getItemCount() > 0);
            SandboxLog.i(TAG, "hasClipboardText SECURE_CLIPBOARD:" + (currentClip != null && currentClip.getItemCount() > 0));
        } else {
            //不需要处理
            res = sysHasClip;
        }
        return res;
    }

    /**
     * hasPrimaryClip 等价于 hasClipboardText
     */
    public boolean hasPrimaryClip(String pkgName) {
        SandboxLog.i(TAG, "hasPrimaryClip");
        boolean res;
        boolean sysHasClip = false;
        if ((clipConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            sysHasClip = IClipboard.IClipboardC.hasPrimaryClip.call(clipboardService, pkgName, userId);
            SandboxLog.i(TAG, "hasPrimaryClip SYSTEM_CLIPBOARD:" + sysHasClip);
        }
        if ((clipConfig.getMode() & FLAG_LATEST) != 0) {
            res = sysHasClip || (currentClip != null && currentClip.getItemCount() > 0);
            SandboxLog.i(TAG, "hasPrimaryClip SECURE_CLIPBOARD:" + (currentClip != null && currentClip.getItemCount() > 0));
        } else {
            res = sysHasClip;
        }
        return res;
    }

    public void setPrimaryClip(ClipData clip, String pkgName) {
        SandboxLog.e(TAG, "setPrimaryClip");
        // The app's own clip always becomes what it reads back, and listeners are notified before
        // any system write.
        currentClip = clip;
        notifyClipListeners();
        // Three outcomes follow: copying allowed writes a text-only marked copy; a length limit
        // writes a truncated copy marked as intercepted; otherwise the existing system clip is
        // rewritten with the mark, so the app's content stays out of the system clipboard.
        if ((clipConfig.getMode() & FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD) != 0) {
            SandboxLog.i(TAG, "setPrimaryClip FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD:");
            ClipData secureClipData = buildSecureClip(clip);
            try {
                if (useClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, secureClipData, pkgName, userId);
                } else {
                    if (hasClipboardB) {
                        IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, secureClipData);
                    } else {
                        IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, secureClipData, pkgName);
                    }
                }
            } catch (Exception e) {
                SandboxLog.e(TAG, "setPrimaryClip Failed", e);
            }
        } else {
            // For example, with a limit of 5, the text "abcdefgh" reaches the system clipboard as
            // "abcde".
            if (clipConfig.getPermittedCopyLen() > 0) {
                SandboxLog.i(TAG, "setPrimaryClip mPermittedCopyLen:" + clipConfig.getPermittedCopyLen());
                ClipData secureClipData = interceptClipDataWithLimit(clip);
                //将限长后的内容复制到系统剪切板
                try {
                    if (useClipboardC) {
                        IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, secureClipData, pkgName, userId);
                    } else {
                        if (hasClipboardB) {
                            IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, secureClipData);
                        } else {
                            IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, secureClipData, pkgName);
                        }
                    }
                } catch (Exception e) {
                    SandboxLog.e(TAG, "setPrimaryClip Failed", e);
                }
            } else {//将之前最新系统剪切板数据，标记为隔离空间的剪切板数据
                ClipData systemClipData = getSystemPrimaryClip();
                // When the system clipboard is empty, nothing is written.
                if (systemClipData != null) {
                    ClipData secureClipData = buildSecureClip(systemClipData);
                    if (useClipboardC) {
                        IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, secureClipData, pkgName, userId);
                    } else if (hasClipboardB) {
                        IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, secureClipData);
                    } else {
                        IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, secureClipData, pkgName);
                    }
                }
            }
        }
        // The broadcast carries the full original clip, not the truncated copy, and is tagged with
        // ConfigManager.getPackageId() as the writer.
        if ((clipConfig.getMode() & FLAG_SEND_BROADCAST) != 0) {
            //发送广播,告诉其他安全应用,回应隔离空间已经拥有粘贴板
            Intent intent = new Intent(ACTION_SECURE_CLIPBOARD_CHANGED);
            putClipDataIntoIntent(intent, clip);
            putPackageNameIntoIntent(intent, ConfigManager.getPackageId());
            context.sendBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
            SandboxLog.i(TAG, "setPrimaryClip sendBroadcast:" + clip);
        }
    }

    /**
     * 剪贴板设置不允许，则返回null
     * 剪贴板限速 > 0，则返回阉割的内容
     */
    public ClipData filterClipData(ClipData clipData) {
        // Follows the same decision as setPrimaryClip without writing anything: the clip
        // unchanged, a truncated marked copy, or null when neither copying nor a length is
        // allowed.
        ClipData result;
        if ((clipConfig.getMode() & FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD) != 0) {
            result = clipData;
        } else {
            if (clipConfig.getPermittedCopyLen() > 0) {
                ClipData secureClipData = interceptClipDataWithLimit(clipData);
                result = secureClipData;
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * 添加粘贴板变化监听
     */
    private void addClipListener(IOnPrimaryClipChangedListener listener) {
        SandboxLog.e(TAG, "addPrimaryClipChangedListener");
        synchronized (clipListeners) {
            clipListeners.add(listener);
        }
    }

    /**
     * 移除 粘贴板变化监听
     */
    private void removeClipListener(IOnPrimaryClipChangedListener listener) {
        SandboxLog.e(TAG, "removePrimaryClipChangedListener");
        synchronized (clipListeners) {
            clipListeners.remove(listener);
        }
    }

    /**
     * 粘贴板变化监听改变时的通知
     */
    private void notifyClipListeners() {
        // Copies the list under the lock and calls outside it, so a listener may add or remove
        // listeners during dispatch; a RemoteException from one listener is logged and the rest
        // are still called.
        Object[] objects = null;
        synchronized (clipListeners) {
            if (clipListeners.size() <= 0) {
                return;
            }
            objects = clipListeners.toArray();
        }
        for (int i = 0; i < objects.length; i++) {
            try {
                ((IOnPrimaryClipChangedListener) objects[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                SandboxLog.e(TAG, "", e);
            }
        }
    }

    /**
     * Only the first item's text survives, cut to the permitted length and marked with
     * EXTRA_IS_INTERCEPTED_CLIPDATA; an empty clip or a non-text first item yields an item with
     * null text.
     */
    private ClipData interceptClipDataWithLimit(ClipData clipData) {
        if (clipData == null) {
            SandboxLog.w(TAG, "interceptClipData clipdata is null");
            return null;
        }
        CharSequence clipStr = getClipText(clipData);
        synchronized (this) {
            if (clipConfig.getPermittedCopyLen() > 0
                    && clipStr != null
                    && clipStr.length() > clipConfig.getPermittedCopyLen()) {
                clipStr = clipStr.subSequence(0, clipConfig.getPermittedCopyLen());
            }
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IS_INTERCEPTED_CLIPDATA, true);
        ClipData.Item item = new ClipData.Item(clipStr, intent, null);
        ClipData copycd = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        return copycd;
    }

    /**
     * 判断是否是标记为隔离数据空间的数据
     */
    private boolean isInterceptedClipData(ClipData clipData) {
        // Returns false for null, empty, item-less or intent-less clips, so only clips built by
        // interceptClipDataWithLimit match.
        if (clipData == null) {
            SandboxLog.w(TAG, "isInterceptedClipData clipdata is null");
            return false;
        }
        if (clipData.getItemCount() < 1) {
            return false;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return false;
        }
        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(EXTRA_IS_INTERCEPTED_CLIPDATA, false);
    }

    /**
     * 判断系统剪切板数据是否带有隔离空间写入的标记
     */
    private boolean isMarkedSysClipData(ClipData clipData) {
        boolean res;
        // Before any secure clip exists, the result is false, so getPrimaryClip adopts whatever is
        // on the system clipboard.
        if (clipHistory[INDEX_SECURE] == null) {
            res = false;
        } else if (clipData == null || clipData.getItemCount() < 0 || clipData.getItemAt(0) == null) {
            SandboxLog.w(TAG, "isMarkedSysClipData clipdata is null");
            // A missing system clip while a secure clip exists counts as marked, so getPrimaryClip
            // keeps currentClip instead of clearing it.
            res = true;
        } else {
            Intent intent = clipData.getItemAt(0).getIntent();
            if (intent == null) {
                res = false;
            } else {
                res = intent.getBooleanExtra(KEY_SECURE_LATEST, false)
                        || intent.getBooleanExtra(EXTRA_IS_INTERCEPTED_CLIPDATA, false);
            }
        }
        return res;
    }

    @Override
    public void registerHook() {
        // A single handler named "hook_all" covers all intercepted methods; the config decides
        // whether it is enabled.
        if (hookSource != null) {
            hookSource.addMethodHandler(new MethodHandler() {
                @Override
                public boolean isEnable() {
                    return clipConfig.isMethodEnable(getMethodName());
                }

                @Override
                public Object invoke(Object receiver, Method method, Object... args) {
                    return defaultInvoke(receiver, method, args);
                }

                @Override
                public String getMethodName() {
                    return "hook_all";
                }
            });
        }
    }

    private Object defaultInvoke(Object receiver, Method method, Object... args) {
        try {
            // Dispatches on the method name; caller is taken from the argument position each
            // service signature uses for the package name.
            String name = method.getName();
            String caller = packageName;
            SandboxLog.i(TAG, "defaultInvoke called  " + name);
            if (name.equals("setPrimaryClip")
                    || (VendorIdentifyUtils.isXiaomiBrand() && name.equals("setUserPrimaryClip"))) {
                caller = args.length >= 2 ? (String) args[1] : caller;
                setPrimaryClip((ClipData) args[0], caller);
                return null;

            } else if (isGetPrimaryClipMethod(name)) {
                caller = args != null && args.length >= 1 ? (String) args[0] : caller;
                return getPrimaryClip();

            } else if (name.equals("getPrimaryClipDescription")) {
                caller = args != null && args.length >= 1 ? (String) args[0] : caller;
                return getPrimaryClipDescription();

            } else if (name.equals("hasPrimaryClip")) {
                caller = args != null && args.length >= 1 ? (String) args[0] : caller;
                return hasPrimaryClip(caller);

            } else if (name.equals("addPrimaryClipChangedListener")) {
                caller = args.length >= 2 ? (String) args[1] : caller;
                addClipListener((IOnPrimaryClipChangedListener) args[0]);
                return null;

            } else if (name.equals("removePrimaryClipChangedListener")) {
                removeClipListener((IOnPrimaryClipChangedListener) args[0]);

            } else if (name.equals("hasClipboardText")) {
                caller = args != null && args.length >= 1 ? (String) args[0] : caller;
                return hasClipboardText(caller);

            } else if (name.equals("UpdateClipboardDB")) {
                return null;

            } else if (name.equals("addData")) {
                return null;

            } else if (name.equals("getData")) {
                return Collections.EMPTY_LIST;

            }
            // Other names, including removePrimaryClipChangedListener after local removal, are
            // forwarded unchanged to the real service.
            return method.invoke(receiver, args);
        } catch (Throwable throwable) {
            // Any Throwable is rethrown as it is, including the InvocationTargetException from
            // method.invoke, without being wrapped in a RuntimeException.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 不包装直接抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is unchecked under erasure, so callers can rethrow checked exceptions without
        // declaring them; the method never returns, and its return type only lets callers write
        // throw.
        throw (T) throwable;
    }

    private static Intent putClipDataIntoIntent(Intent intent, ClipData clipData) {
        // ClipDataCompat picks either the Intent's own ClipData slot or an extra;
        // getClipDataFromIntent must make the same choice for the data to survive the round trip.
        if (ClipDataCompat.useIntentClipData()) {
            intent.setClipData(clipData);
        } else {
            intent.putExtra(EXTRA_CLIPDATA, clipData);
        }
        return intent;
    }

    private static ClipData getClipDataFromIntent(Intent intent) {
        if (ClipDataCompat.useIntentClipData()) {
            return intent.getClipData();
        } else {
            return (ClipData) intent.getParcelableExtra(EXTRA_CLIPDATA);
        }
    }

    private static Intent putPackageNameIntoIntent(Intent intent, String packageName) {
        // Returns null for a null intent instead of throwing.
        if (intent == null) {
            SandboxLog.w(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return null;
        }
        intent.putExtra(EXTRA_PACKAGENAME, packageName);
        return intent;
    }

    private static String getPackageNameFromIntent(Intent intent) {
        // Returns null when the intent or the extra is missing.
        if (intent == null) {
            SandboxLog.w(TAG, "getPackageNameFromIntent failed, reason: intent is null");
            return null;
        }
        return intent.getStringExtra(EXTRA_PACKAGENAME);
    }

    private ClipData buildSecureClip(ClipData clipData) {
        // Keeps only the first item's text and marks it with KEY_SECURE_LATEST. On API 32 and
        // above it also stamps the value that dispatchPrimaryClipChanged compares, so the change
        // this write causes is ignored.
        if (clipData == null) {
            SandboxLog.w(TAG, "interceptClipData clipdata is null");
            return null;
        }
        CharSequence clipStr = getClipText(clipData);
        Intent intent = new Intent();
        intent.putExtra(KEY_SECURE_LATEST, true);
        if (Build.VERSION.SDK_INT >= 32) {
            intent.putExtra(KEY_SECURE_PACKAGE, JniTool.getPackageName());
        }
        ClipData.Item item = new ClipData.Item(clipStr, intent, null);
        ClipData copycd = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        return copycd;
    }

    private ClipData.Item getFirstClipItem(ClipData clipData) {
        // The clip must not be null; an empty clip gives null.
        return clipData.getItemCount() > 0 ? clipData.getItemAt(0) : null;
    }

    private CharSequence getClipText(ClipData clipData) {
        ClipData.Item item = getFirstClipItem(clipData);
        if (item != null) {
            return item.getText();
        }
        return null;
    }

    private boolean isGetPrimaryClipMethod(String name) {
        boolean res = false;
        // getUserPrimaryClip is handled exactly like getPrimaryClip.
        switch (name) {
            case "getPrimaryClip":
            case "getUserPrimaryClip":
                res = true;
                break;
            default:
                break;
        }
        SandboxLog.i(TAG, "methodIsGetPrimaryClip  methodName:" + name + "  result:" + res);
        return res;
    }

    private void updateClipDataFromMode() {
        // With FLAG_SYSTEM_CLIPBOARD the app sees the system clip; otherwise it sees a one-item
        // plain-text clip holding StringRes.N1.
        if ((clipConfig.getMode() & FLAG_SYSTEM_CLIPBOARD) != 0) {
            currentClip = getSystemPrimaryClip();
        } else {
            ClipData.Item item = new ClipData.Item(StringRes.N1, null, null);
            ClipData newData = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
            currentClip = newData;
        }
    }

    private void updateClipDataForIsolateEvent(String caller, boolean needNotify) {
        // IsolateEventUtils decides whether pasting in content written by caller must be isolated.
        // If so, the secure clip is hidden behind updateClipDataFromMode; otherwise the secure
        // clip is exposed.
        boolean needIsolateForEvent = IsolateEventUtils.needIsolateForEvent(IsolateEventUtils.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, caller);
        if (needIsolateForEvent) {
            SandboxLog.i(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, ture");
            updateClipDataFromMode();
        } else {
            SandboxLog.i(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, false");
            //更新currentClip与latest数据一致，更新为latest
            currentClip = clipHistory[INDEX_SECURE];
        }
        if (needNotify) {
            notifyClipListeners();
        }
    }

    private void updateClipData(ClipData clipData) {
        // Null clips and clips marked as intercepted are ignored, so truncated copies written by
        // this class never replace currentClip. KEY_SECURE_LATEST clips are filtered earlier by
        // getPrimaryClip.
        if (clipData == null) {
            SandboxLog.i(TAG, "handleMessage clipData is null: ");
            return;
        }
        if (isInterceptedClipData(clipData)) {
            SandboxLog.i(TAG, "handleMessage isInterceptedClipData:true " + clipData);
            return;
        }
        clipHistory[INDEX_SYSTEM] = clipData;
        latestSource = INDEX_SYSTEM;
        currentClip = clipHistory[INDEX_SYSTEM];
        SandboxLog.i(TAG, "updateClipData success " + clipData);
    }

    private ClipDescription getPrimaryClipDescription() {
        if (currentClip == null) {
            // Falls back to the system clip only on API 31 and above; below that, null is returned
            // until a clip has been set.
            if (Build.VERSION.SDK_INT >= 31) {
                currentClip = getSystemPrimaryClip();
            }
        }

        if (currentClip != null) {
            ClipDescription clipDescription = currentClip.getDescription();
            SandboxLog.i(TAG, "getPrimaryClipDescription " + clipDescription);
            return clipDescription;
        }
        return null;
    }

    private ClipData getSystemPrimaryClip() {
        // Returns null when the call fails or yields something other than a ClipData; the
        // signature is chosen by useClipboardC, then useClipboardB.
        ClipData systemClipData = null;
        try {
            if (useClipboardC) {
                Object data = IClipboard.IClipboardC.getPrimaryClip.call(clipboardService, packageName, userId);
                if (data instanceof ClipData) {
                    systemClipData = (ClipData) data;
                }
            } else if (useClipboardB) {
                Object data = IClipboard.IClipboardB.getPrimaryClip.call(clipboardService);
                if (data instanceof ClipData) {
                    systemClipData = (ClipData) data;
                }
            } else {
                Object data = IClipboard.IClipboardA.getPrimaryClip.call(clipboardService, packageName);
                if (data instanceof ClipData) {
                    systemClipData = (ClipData) data;
                }
            }
        } catch (Exception exception) {
            SandboxLog.e(TAG, "Get SystemClipboard Data Failed", exception);
        }
        return systemClipData;
    }

}
