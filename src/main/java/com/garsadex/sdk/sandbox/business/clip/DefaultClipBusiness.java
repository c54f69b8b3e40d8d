/*
 * Serves the hosted app's clipboard calls from a per-process cached clip that can be isolated
 * from, truncated for, or shared with peer secure apps. getInstance builds one instance. Its init
 * reads the system clip, asks peer instances for their shared clip with an ordered broadcast,
 * registers receivers for requests, changes and H5 switches, and then listens to the system
 * clipboard. registerHooks routes each proxied clipboard method through defaultInvoke, which
 * answers reads from primaryClip and sends writes to setPrimaryClip. Bits of config.getMode()
 * choose each path: value 1 lets raw data reach the system clipboard, 2 mirrors system changes, 4
 * broadcasts local copies, and 8 applies isolation.
 */
package com.garsadex.sdk.sandbox.business.clip;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.BaseBusiness;
import com.garsadex.sdk.sandbox.common.strings.ClipStrings;
import com.garsadex.sdk.sandbox.common.utils.IsolateUtils;
import com.garsadex.sdk.sandbox.common.utils.VersionUtils;
import com.garsadex.sdk.sandbox.config.ClipboardConfig;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.proxy.hook.MethodHook;
import com.garsadex.sdk.sandbox.service.clipboard.ClipboardServiceProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DefaultClipBusiness extends BaseBusiness {

	/** 请求安全粘贴板数据 */
	private static final String ACTION_REQUEST_SECURE_CLIPBOARD_DATA = "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA";
	/** 安全粘贴板发生变化 */
	private static final String ACTION_SECURE_CLIPBOARD_CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
	/** 安全应用间收发剪贴板广播所需的签名级权限 */
	private static final String PERMISSION_SECURE_CLIPBOARD = "com.garsadex.permission.SECURE_CLIPBOARD";

	/** 广播返回结果所使用的action名 */
	private static final String EXTRA_RESPOND_ACTION = "extra_respond_action";
	/** ClipData的key值 */
	private static final String EXTRA_CLIPDATA = "extra_clipdata";
	private static final String EXTRA_PACKAGENAME = "extra_packagename";
	private static final String EXTRA_LATEST = "extra_latest";

	/** 拦截字符串所在剪贴板的Intent的key值 */
	private static final String EXTRA_INTERCEPTEDCLIPDATA = "is_interceptedClipData";

	private Context context;
	private ClipboardConfig config;
	//下标0为系统剪贴板数据，下标1为安全应用剪贴板数据
	private ClipData[] clipDataPair = {null,null};
	/**
	 * 安全粘贴板初始化是否完成
	 */
	private boolean secureDataReady = false;

	private String packageName;
	/**
	 * 最近一次更新的数据来源：0为系统剪贴板，1为安全剪贴板
	 */
	private int latest = 0;

	private int userId;

	/**
	 * The clip returned to the hosted app. Receiver and handler callbacks write it, and so do
	 * hooked calls on whatever thread the app uses, so it is volatile so that readers see the
	 * latest write.
	 */
	private volatile ClipData primaryClip = null;

	/**
	 * Guarded by its own monitor; notifyPrimaryClipChanged copies it before calling out.
	 */
	private final List<IOnPrimaryClipChangedListener> listeners = new ArrayList<>();

	private IInterface baseClipboard;

	/**
	 * Set by detectClipboardApi before any system call, these pick which IClipboard signature is
	 * invoked. setPrimaryClip and the monitor choose variant B by hasPrimaryClipB, while
	 * getSystemPrimaryClip uses hasGetPrimaryClipB.
	 */
	private boolean useClipboardC;
	private boolean hasGetPrimaryClipB;
	private boolean hasPrimaryClipB;

	private static DefaultClipBusiness sInstance;

	private ClipboardServiceProxy hookTarget;

	@Override
	public void registerHooks() {
		// With a null proxy nothing is hooked, though init still runs.
		if (hookTarget != null) {
			hookTarget.addHook(new MethodHook() {
				@Override
				public boolean isEnabled() {
					// The single hook is active only while the config enables the name "hook_all".
					return config.isMethodEnable(getHookName());
				}

				@Override
				public Object invoke(Object proxy, Method method, Object... args) {
					return defaultInvoke(proxy, method, args);
				}

				@Override
				public String getHookName() {
					return "hook_all";
				}
			});
		}
	}

	/**
	 * 获取安全粘贴板的初始化信息及结果
	 */
	private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first reply after requestSecureClipboardData resets the flag is taken;
			// replies from further instances are ignored.
			if(!secureDataReady && intent!=null){
				secureDataReady = true;
				clipDataPair[1] = getClipDataFromIntent(intent);
				//安全粘贴板初始化时的粘贴信息来源，默认为空。
				copiedSecureAppPackage = getPackageNameFromIntent(intent);
				// A reply without this extra keeps the current value.
				latest = intent.getIntExtra(EXTRA_LATEST, latest);
				
				SandboxLog.i(DefaultClipBusiness,"Clipboard Init Done,mLatest: "
						+ latest+",mLatestCopiedSecureApp: "+ copiedSecureAppPackage);
				// With mode bit 8 set, the isolation check runs only when the replying instance's
				// newest data came from the secure side; false keeps listeners from being called.
				if (0b1000 == (config.getMode() & 0b1000)) {
					if (latest == 1) {
						updateClipDataForIsolateEvent(copiedSecureAppPackage, false);
					}
				}
			}
		}

	};

	private static String getPackageNameFromIntent(Intent intent) {
		if (intent == null) {
			SandboxLog.w(DefaultClipBusiness, "getPackageNameFromIntent failed, reason: intent is null");
			return null;
		}
		return intent.getStringExtra(EXTRA_PACKAGENAME);
	}


	//安全应用的包名
	private String copiedSecureAppPackage;


	private static Intent putPackageNameIntoIntent(Intent intent, String packageName) {
		if (intent == null) {
			SandboxLog.w(DefaultClipBusiness, "putPackageNameIntoIntent failed, reason: intent is null");
			return null;
		}
		intent.putExtra(EXTRA_PACKAGENAME, packageName);
		return intent;
	}

	/**
	 * 处理广播，返回剪贴板数据
	 */
	private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(secureDataReady && intent!=null){
				// Only an instance that already holds data answers, and aborting stops
				// lower-priority instances from also replying. An instance still waiting for its
				// own data lets the request pass on.
				abortBroadcast();
				String respondAction = intent.getStringExtra(EXTRA_RESPOND_ACTION);
				// A request with no reply action is consumed but gets no answer.
				if (TextUtils.isEmpty(respondAction)) {
					return;
				}
				Intent respond = new Intent(respondAction);
				//这里返回的剪贴板内容，都是安全应用拷贝的
				putClipDataToIntent(respond, clipDataPair[1]);
				//发布安全应用拷贝时的包名，这样当去其他应用的剪贴板的时候,查看粘贴板内容的时候，也会做隔离
				putPackageNameIntoIntent(respond, copiedSecureAppPackage);
				respond.putExtra(EXTRA_LATEST, latest);
				// Only receivers holding the permission get the reply.
				DefaultClipBusiness.this.context.sendBroadcast(respond, PERMISSION_SECURE_CLIPBOARD);
			}
		}
	};

	/**
	 * 描述：安全剪贴板中剪贴板数据发生改变时的广播。
	 *
	 */
	private final BroadcastReceiver changedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//设置剪贴板，当前intent是安全应用的数据
			SandboxLog.i(DefaultClipBusiness, "Secure Clipboard Changed: " + SandboxManager.getContext().getPackageName());
			// A change broadcast also marks data as ready, so this instance will answer later
			// requests even if its own init reply never arrived.
			secureDataReady = true;
			clipDataPair[1] = getClipDataFromIntent(intent);
			// Marks the secure side as newest, so later replies report it.
			latest = 1;
			//这里存储粘贴来源安全应用的包名，后期隔离的时候就是用这个包名做隔离
			copiedSecureAppPackage = getPackageNameFromIntent(intent);

			// Without bit 8 the clip is only cached in clipDataPair[1] and primaryClip stays as it
			// was.
			if (0b1000 == (config.getMode() & 0b1000)) {
				updateClipDataForIsolateEvent(copiedSecureAppPackage, true);
			}
		}
	};

	/**
	 * IsolateUtils decides, for the paste-in event and the source package, whether the secure clip
	 * is hidden or exposed as primaryClip.
	 */
	private void updateClipDataForIsolateEvent(String packageNameForIsolateEvent,boolean notify) {
		boolean isolateHties = IsolateUtils.needIsolateForEvent(IsolateUtils.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN,
				packageNameForIsolateEvent);
		if (isolateHties) {
			SandboxLog.i(DefaultClipBusiness, "updateClipDataForIsolateEvent needIsolateForEvent, ture");
			//用系统剪贴板数据或提示文本替换primaryClip
			setIsolatedPrimaryClip();
		} else {
			SandboxLog.i(DefaultClipBusiness,"updateClipDataForIsolateEvent needIsolateForEvent, false");
			//否则恢复primaryClip值
			primaryClip = clipDataPair[1];
		}
		if(notify){
			notifyPrimaryClipChanged();
		}
	}

	/**
	 * 描述：处理H5应用事件的拦截。
	 */
	private final BroadcastReceiver h5Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SandboxLog.i(DefaultClipBusiness, "onReceive: switch to H5 app ");

			// Acts only when ConfigManager reports this process as an H5 app.
			if (ConfigManager.isH5App()) {
				if (0b1000 == (config.getMode() & 0b1000)) {
					updateClipDataForIsolateEvent(copiedSecureAppPackage, true);
				} else {
					//使用系统剪贴板数据
					primaryClip = clipDataPair[0];
				}
			}
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the constructor must run on a thread that has one.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is posted by clipListener, moving the binder callback onto the handler's
			// thread.
			if (msg.what == 1) {
				SandboxLog.i(DefaultClipBusiness, "System Clipboard Changed");
				//更新剪贴板数据
				ClipData clipData = getSystemPrimaryClip();
				// A truncated copy written by setPrimaryClip comes back through this callback.
				// Skipping it keeps clipDataPair[0] and latest from being overwritten by our own
				// echo.
				if (isInterceptedClipData(clipData)) {
					SandboxLog.i(DefaultClipBusiness, "handleMessage isInterceptedClipData:true " + clipData);
					return;
				}
				clipDataPair[0] = clipData;
				latest = 0;
				// Only with bit 2 does a system change replace the visible clip and notify
				// listeners; otherwise it is just cached.
				if (0b10 ==  (config.getMode() & 0b10)) {
					primaryClip = clipDataPair[0];
					notifyPrimaryClipChanged();
				}
			}
		}
	};
	
	private final IOnPrimaryClipChangedListener.Stub clipListener = new IOnPrimaryClipChangedListener.Stub() {
		@Override
		public void dispatchPrimaryClipChanged() {
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * 构造函数。
	 */
	private DefaultClipBusiness(ClipboardServiceProxy target) {
		this.hookTarget = target;
		// The "clipboard" config must be a ClipboardConfig, or this cast throws.
		config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
		init();
	}

	private void init() {
		context = SandboxManager.getContext();
		packageName= context.getPackageName();
		baseClipboard = SandboxManager.getBaseClipBoardManager();
		// Android gives each user a uid range of 100000, so for example uid 1010123 gives user 10.
		userId = context.getApplicationInfo().uid / 100000;
		// Must run before getSystemPrimaryClip, which relies on the detected signature flags.
		detectClipboardApi();
		clipDataPair[0] = getSystemPrimaryClip();
		latest = 0;
		if (0b10 == (config.getMode() & 0b10)) {
			primaryClip = clipDataPair[0];
		}
		//获取安全粘贴板数据
		requestSecureClipboardData();

		//注册广播监听，接收到开安全粘贴板的广播
		Random random = new Random(System.currentTimeMillis());
		IntentFilter filter = new IntentFilter(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
		// A random priority from 0 to 999 orders the instances for the ordered request broadcast,
		// so which ready instance answers first varies.
		filter.setPriority(random.nextInt(1000));
		// Passing the permission means only senders holding it can deliver to this receiver.
		context.registerReceiver(requestReceiver, filter, PERMISSION_SECURE_CLIPBOARD, null);


		IntentFilter changedFilter = new IntentFilter(ACTION_SECURE_CLIPBOARD_CHANGED);
		context.registerReceiver(changedReceiver, changedFilter, PERMISSION_SECURE_CLIPBOARD, null);

		IntentFilter h5Filter = new IntentFilter("com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5");
		// Registered without a permission, unlike the other two receivers.
		context.registerReceiver(h5Receiver, h5Filter);

		// Started last, after the initial cache and receivers are in place.
		startSystemClipboardMonitor();
	}

	public static DefaultClipBusiness getInstance(ClipboardServiceProxy target) {
		// Creation is locked on the class. The target is used only on the first call; later calls
		// return the existing instance and ignore their argument.
		synchronized(DefaultClipBusiness.class) {
			if (sInstance == null) {
				sInstance = new DefaultClipBusiness(target);
			}
		}
		return sInstance;
	}

	//判断是否为拦截后生成的剪贴板数据
	private boolean isInterceptedClipData(ClipData clipData) {
		// Null, empty, item-less or intent-less clips all count as not intercepted.
		if (clipData == null) {
			SandboxLog.w(DefaultClipBusiness, "isInterceptedClipData clipdata is null");
			return false;
		}
		if (clipData.getItemCount() < 1) {
			return false;
		}
		Item item = clipData.getItemAt(0);
		if (item == null) {
			return false;
		}
		Intent intent = item.getIntent();
		if(intent==null){
			return false;
		}
		// The marker extra is the one interceptClipData sets.
		return intent.getBooleanExtra(EXTRA_INTERCEPTEDCLIPDATA, false);
	}

	private Item getFirstItem(ClipData clipData) {
		if (clipData.getItemCount() > 0) {
			return clipData.getItemAt(0);
		}
		return null;
	}

	/**
	 * Log tag passed to each SandboxLog call in this class.
	 */
	private  final static String DefaultClipBusiness = "DefaultClipBusiness";

	/**
	 * With bit 1 set, data passes through unchanged. Otherwise a truncated copy is returned when a
	 * positive max length is set, and null when it is not; for example, max 5 turns "hello world"
	 * into "hello".
	 */
	public ClipData filterPrimaryClip(ClipData data) {
		if (0b1 == (config.getMode() & 0b1)) {
			return data;
		}
		return 0 < config.getMaxLength() ? interceptClipData(data) : null;
	}

	/**
	 * Each known method name is handled locally. The caller's package is read from index 1 for
	 * setPrimaryClip and addPrimaryClipChangedListener and from index 0 for the getters, falling
	 * back to this process's package. UpdateClipboardDB, addData and getData are answered with
	 * null or an empty list. Any other name is passed to method.invoke on the proxy.
	 */
	private Object defaultInvoke(Object proxy, Method method, Object... args) {
		try {
			String methodName = method.getName();
			String packageName = this.packageName;
			SandboxLog.i(DefaultClipBusiness, "defaultInvoke called "+methodName);

			if (methodName.equals("setPrimaryClip")) {
				if (args.length >= 2) packageName = (String) args[1];
				setPrimaryClip((ClipData) args[0], packageName);
				return null;
			} else if (methodName.equals("getPrimaryClip")) {
				if (args != null && args.length >= 1) packageName = (String) args[0];
				return getPrimaryClip(packageName);
			} else if (methodName.equals("getPrimaryClipDescription")) {
				if (args != null && args.length >= 1) packageName = (String) args[0];
				return getPrimaryClipDescription(packageName);
			} else if (methodName.equals("hasPrimaryClip")) {
				if (args != null && args.length >= 1) packageName = (String) args[0];
				return hasPrimaryClip(packageName);
			} else if (methodName.equals("addPrimaryClipChangedListener")) {
				if (args.length >= 2) packageName = (String) args[1];
				addPrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0], packageName);
				return null;
			} else if (methodName.equals("removePrimaryClipChangedListener")) {
				removePrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0]);
			} else if (methodName.equals("hasClipboardText")) {
				if (args != null && args.length >= 1) packageName = (String) args[0];
				return hasClipboardText(packageName);
			} else if (methodName.equals("UpdateClipboardDB")) {
				return null;
			} else if (methodName.equals("addData")) {
				return null;
			} else if (methodName.equals("getData")) {
				return Collections.emptyList();
			}
			return method.invoke(proxy, args);
		} catch (Throwable t) {
			// Rethrows any Throwable, checked ones included, without wrapping it.
			throw sneakyThrow(t);
		}
	}

	//不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to an erased type variable lets a checked exception pass the compiler; the
		// method never returns normally.
		throw (T) thrown;
	}

	//判断粘贴板中存在剪贴板文本是否为真
	private boolean hasClipboardText(String packageName) {
		SandboxLog.d(DefaultClipBusiness, "hasClipboardText");
		// True only when the first item has non-empty text; later items are not looked at.
		if(primaryClip == null || primaryClip.getItemCount() <= 0 || TextUtils.isEmpty(primaryClip.getItemAt(0).getText())){
			return false;
		}
		return true;
	}

	//返回缓存的剪贴板信息
	public ClipData getPrimaryClip(String packageName){
		SandboxLog.d(DefaultClipBusiness, "getPrimaryClip");
		// Returns the cache rather than querying the system; packageName is not used.
		return primaryClip;
	}

	//判断当前时候有剪贴板信息
	public boolean hasPrimaryClip(String packageName) {
		SandboxLog.d(DefaultClipBusiness, "hasPrimaryClip");
		return (primaryClip != null && primaryClip.getItemCount() > 0);
	}

	//设置剪贴板信息
	public void setPrimaryClip(ClipData clip,String packageName) {
		SandboxLog.d(DefaultClipBusiness, "setPrimaryClip");
		// The cache is updated and listeners are told before the system write, so a failed write
		// still leaves the new clip visible in this process.
		primaryClip = clip;
		notifyPrimaryClipChanged();
		//模式不允许直接写入系统剪贴板时，仅在设置了长度上限时写入截断后的数据
		if((config.getMode()&0b1) != 0b1){
			synchronized (this) {
				if(config.getMaxLength() > 0){
					// The truncated copy carries the marker, so the handler ignores its echo.
					ClipData callbackData = interceptClipData(clip);					
					try {
						if(useClipboardC){
							IClipboard.IClipboardC.setPrimaryClip.call(baseClipboard, callbackData, packageName, userId);
						}else if(hasPrimaryClipB){
							IClipboard.IClipboardB.setPrimaryClip.call(baseClipboard, callbackData);
						}else{
							IClipboard.IClipboardA.setPrimaryClip.call(baseClipboard, callbackData, packageName);
						}
					} catch (Exception e) {
						SandboxLog.e(DefaultClipBusiness, "setPrimaryClip Failed", e);
					}
				}
			}
		}else{
			//否则直接写入系统剪贴板
			try {
				if(useClipboardC){
					IClipboard.IClipboardC.setPrimaryClip.call(baseClipboard, clip, packageName, userId);
				}else if(hasPrimaryClipB){
					IClipboard.IClipboardB.setPrimaryClip.call(baseClipboard, clip);
				}else{
					IClipboard.IClipboardA.setPrimaryClip.call(baseClipboard, clip,packageName);
				}
			} catch (Exception e) {
				SandboxLog.e(DefaultClipBusiness, "setPrimaryClip Failed", e);
			}	
		}
		//模式开启时，通知其他安全应用剪贴板已变化
		if ((config.getMode() & 0b100) == 0b100) {
			Intent intent = new Intent(ACTION_SECURE_CLIPBOARD_CHANGED);//通知其他安全应用
			putClipDataToIntent(intent, clip);
			putPackageNameIntoIntent(intent,ConfigManager.getPackageId());
			context.sendBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
		}
	}

	//与过滤配合：模式不允许时返回截断数据或空
	//通过对字符串截取方式实现剪贴板长度越界拦截
	private ClipData interceptClipData(ClipData clip) {
		if (clip == null) {
			SandboxLog.w(DefaultClipBusiness, "interceptClipData clipdata is null");
			return null;
		}

		// Only the first item's text is kept; other items and any non-text content are dropped.
		CharSequence content = getFirstItemText(clip);
		synchronized (this) {
			if (0 < config.getMaxLength() && null != content
					&& content.length() > config.getMaxLength()) {
				// For example, a max of 4 cuts "abcdef" to "abcd".
				content = content.subSequence(0, config.getMaxLength());
			}
		}

		Intent intent = new Intent();
		intent.putExtra(EXTRA_INTERCEPTEDCLIPDATA, true);
		// The item's intent carries only the marker that isInterceptedClipData checks.
		Item item = new Item(content, intent, null);

		return new ClipData("text",
				new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
	}
	
	//隔离时替换primaryClip：使用系统剪贴板数据或提示文本
	private void setIsolatedPrimaryClip(){
		// With bit 2 set, the live system clip is shown; otherwise a plain-text placeholder from
		// ClipStrings replaces the secure data.
		if((config.getMode()&0b10)==0b10){
			primaryClip = getSystemPrimaryClip();
		}else{
			
			Item anonItem = new Item(ClipStrings.NO_SECURE_COPY,null, null);
			primaryClip =new ClipData("text",new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},anonItem);
		}
	}

	private ClipDescription getPrimaryClipDescription(String packageName) {
		// Null when no clip is cached.
		ClipDescription description = (primaryClip != null) ? primaryClip.getDescription() : null;
		return description;
	}

	/**
	 * Returns null if the reflective call throws.
	 */
	private ClipData getSystemPrimaryClip() {
		try {
			if (useClipboardC) {
				return IClipboard.IClipboardC.getPrimaryClip.call(baseClipboard, packageName, userId);
			}
			if (hasGetPrimaryClipB) {
				return IClipboard.IClipboardB.getPrimaryClip.call(baseClipboard);
			}
			return IClipboard.IClipboardA.getPrimaryClip.call(baseClipboard, packageName);
		} catch (Exception e) {
			SandboxLog.e(DefaultClipBusiness, "Get SystemClipboard Data Failed", e);
			return null;
		}
	}
	
	private void addPrimaryClipChangedListener(IOnPrimaryClipChangedListener listener, String packageName) {
		SandboxLog.d(DefaultClipBusiness, "addPrimaryClipChangedListener");
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	private void removePrimaryClipChangedListener(IOnPrimaryClipChangedListener listener) {
		SandboxLog.d(DefaultClipBusiness, "removePrimaryClipChangedListener");
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	private void notifyPrimaryClipChanged() {
		Object[] listenerArray;
		synchronized (listeners) {
			// The copy is taken under the lock and the callbacks run outside it, so a listener may
			// add or remove listeners while being notified.
			if (listeners.size() <= 0) { return; }
			listenerArray = listeners.toArray();
		}
		for (int i = 0; i < listenerArray.length; i ++) {
			try {
				((IOnPrimaryClipChangedListener)listenerArray[i]).dispatchPrimaryClipChanged();
			} catch (RemoteException e) {
				SandboxLog.e(DefaultClipBusiness, "", e);
			}
		}
	}
	
	private void startSystemClipboardMonitor() {
		try {
			if (useClipboardC) {
				// Registers clipListener with whichever signature detectClipboardApi found; a
				// failure is only logged, and system changes then go unseen.
				IClipboard.IClipboardC.addPrimaryClipChangedListener.call(baseClipboard, clipListener, packageName, userId);
			} else if (hasPrimaryClipB) {
				IClipboard.IClipboardB.addPrimaryClipChangedListener.call(baseClipboard, clipListener);
			} else {
				IClipboard.IClipboardA.addPrimaryClipChangedListener.call(baseClipboard, clipListener, packageName);
			}
		} catch (Exception e) {
			SandboxLog.e(DefaultClipBusiness, "startSystemClipboardMonitor failed ", e);
		}
	}

	private void requestSecureClipboardData() {
		//注册接收处理安全粘贴板返回数据的广播
		final String myAction = context.getPackageName() + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
		IntentFilter filter = new IntentFilter(myAction);
		context.registerReceiver(initReceiver, filter, PERMISSION_SECURE_CLIPBOARD, null);
		
		//广播至安全粘贴板模块请求数据
		secureDataReady =false;
		Intent request = new Intent(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
		request.putExtra(EXTRA_RESPOND_ACTION, myAction);
		// Sent ordered, so the highest-priority ready instance answers and aborts delivery to the
		// rest.
		context.sendOrderedBroadcast(request, PERMISSION_SECURE_CLIPBOARD);
	}
		
	
	private void detectClipboardApi(){
		try{
			// The assignment is made inside the condition. When variant C exists, the B flags stay
			// false, and an exception from isExist counts as absent.
			if (useClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist()) { return; }
		}catch(Exception e){ /*do nothing*/}
		
		try {
			hasGetPrimaryClipB = IClipboard.IClipboardB.getPrimaryClip.isExist();
		} catch (Exception e) { /*do nothing*/}
		
		try {
			hasPrimaryClipB = IClipboard.IClipboardB.hasPrimaryClip.isExist();
		} catch (Exception e) { /*do nothing*/}
	}
	
	private static Intent putClipDataToIntent(Intent intent, ClipData clipData) {
		// Both ends must use this pair of helpers, since VersionUtils decides whether the clip
		// travels as Intent clip data or as an extra.
		if (VersionUtils.supportsIntentClipData()) {
			intent.setClipData(clipData);
		} else {
			intent.putExtra(EXTRA_CLIPDATA, clipData);
		}

		return intent;
	}

	private static ClipData getClipDataFromIntent(Intent intent) {
		if (VersionUtils.supportsIntentClipData()) {
			return intent.getClipData();
		}
		return intent.getParcelableExtra(EXTRA_CLIPDATA);
	}

	/**
	 * Null when the clip has no items or its first item has no text.
	 */
	private CharSequence getFirstItemText(ClipData clipData) {
		Item item = getFirstItem(clipData);
		if(item != null){
			return item.getText();
		}
		return null;
	}
}
