/*
 * Runs single sign-on for the host app in one of three run modes: idle (0), login (1) and record
 * (2). In login mode the foreground activity's page id is matched to an SsoItem, and that item's
 * controls are replayed one at a time through a ControlPerformer on the main-thread handler, with
 * retries and hierarchy events restarting the walk. In record mode a scheduler polls a record
 * server every second; its commands lead to a screenshot and a UI tree being posted back.
 * Lifecycle callbacks keep a weak foreground-activity reference that the login and capture paths
 * abort on when empty. Scheduler threads only fetch commands or upload data and hand results to
 * the main looper as MonitorHandler messages.
 */
package com.garsadex.sdk.sso;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.garsadex.sdk.sso.activity.utils.RecordEndNotice;
import com.garsadex.sdk.sso.constants.SsoConsts;
import com.garsadex.sdk.sso.helper.ControlMatcher;
import com.garsadex.sdk.sso.helper.PlatformDetector;
import com.garsadex.sdk.sso.hierarchy.CaptureCallback;
import com.garsadex.sdk.sso.hierarchy.ChangeType;
import com.garsadex.sdk.sso.hierarchy.HierarchyListener;
import com.garsadex.sdk.sso.hierarchy.NativeSsoHelper;
import com.garsadex.sdk.sso.hierarchy.Snapshot;
import com.garsadex.sdk.sso.model.SsoInfo;
import com.garsadex.sdk.sso.model.SsoItem;
import com.garsadex.sdk.sso.web.WebElement;
import com.garsadex.sdk.sso.web.WebPageInfo;
import com.garsadex.sdk.sso.web.WebSsoHelper;
import com.garsadex.sdk.utils.SFLogN;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSSOMonitor implements
		SsoRecordPrompt.Listener,
		SsoRecordErrorDialog.Listener,
		HierarchyListener {

	/**
	 * Resolved once when the class loads: WindowManagerGlobal from API 17, WindowManagerImpl
	 * before that. A missing class fails class initialisation with a RuntimeException. A
	 * SecurityException leaves the field null, so getWindowManagerViews then hits its catch block
	 * and returns null.
	 */
	private static Class<?> windowManagerGlobalClass;
	static {
		try {
			final String mWindowMangerName;
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				// api>=17(Build.VERSION_CODES.JELLY_BEAN_MR1) in
				// android.view.WindowManagerGlobal
				mWindowMangerName = "android.view.WindowManagerGlobal";
			} else {
				// api<17 in android.view.WindowManagerImpl
				mWindowMangerName = "android.view.WindowManagerImpl";
			}
			windowManagerGlobalClass = Class.forName(mWindowMangerName);

		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}

	private HandlerThread workThread;
	private Handler workHandler;

	private static final String TAG = "NewSSOMonitor";

	/**
	 * RESTART_LOGIN rewinds an item to its first control. HIERARCHY_CHANGED rewinds only when the
	 * item still needs login. CONTINUE_LOGIN resumes at the item's current control, which is how
	 * delayed and retried login messages pick up where they stopped.
	 */
	enum LoginReason {
		RESTART_LOGIN, CONTINUE_LOGIN, HIERARCHY_CHANGED,
	}

	private boolean initialized = false;

	/**
	 * 0: do nothing 1: login 2: request ui info
	 */
	private int runMode = 0;

	/**
	 * whether to verify request recording status.
	 */
	private boolean recordEnabled = false;

	/**
	 * Set by requestLogin and cleared only by cancelPendingLogin, which uses it to decide whether
	 * queued login messages (what 4) must be removed.
	 */
	private boolean loginPending = false;

	/**
	 * 0: unknown 1: web 2: native
	 */
	private final int platformType; // web or native, no need to sync
	private final NativeSsoHelper nativeHelper = NativeSsoHelper.getInstance();
	private final ControlPerformer defaultController = new NativeControlPerformer();

	/**
	 * Non-null only between startScheduler and stopScheduler. It runs the one-second server poll
	 * and also the UI-info upload queued by captureCurrentActivity.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Counts server request errors since the last resetState; handleRequestError turns the fourth
	 * one into an error dialog.
	 */
	private int failCount = 0;
	/**
	 * 0 means no stored error; 1 or 2 is the dialog type set by handleRequestError and replayed in
	 * onActivityResumed while in record mode.
	 */
	private int errorCode = 0;
	private String errorMessage = null;

	/**
	 * Set on resume and pointed at null on pause, so a null get() means no tracked activity is in
	 * the foreground.
	 */
	private WeakReference<Activity> foregroundActivity;

	/**
	 * Flat list built by collectItems. setSsoInfo replaces the whole list; leaving login mode
	 * clears it.
	 */
	private ArrayList<SsoItem> ssoItems = new ArrayList<SsoItem>();

	private SsoRecordPrompt loginPrompt;
	private SsoRecordErrorDialog loginDialog;
	/**
	 * While true, helpers are told mode 2 whatever runMode is, setSsoInfo is refused, and every
	 * resumed activity gets the record prompt. onLoginToggle and launchPlayback clear it.
	 */
	private boolean requestRecording = false;
	final private WebSsoHelper webHelper = WebSsoHelper.getInstance();
	/**
	 * Main-looper handler. Message what 1 carries a poll result (arg1 command, arg2 extra), 2 a
	 * post failure, 3 a delayed capture (arg2 max image length, obj counter or page info) and 4 a
	 * LoginRequest.
	 */
	final private MonitorHandler handler = new MonitorHandler(Looper.getMainLooper(), this);
	/**
	 * Shared collector. initMonitor configures it, and each capture sets its scale and root rect
	 * before collectUiInfo so that control coordinates match the uploaded image.
	 */
	private ViewHierarchyCollector monitor = new ViewHierarchyCollector();

	private Application application;

	/**
	 * How long a web capture waits for page-hierarchy callbacks before capturing anyway. With the
	 * 200 ms re-checks in captureScreen, that is about 25 re-checks.
	 */
	private int webTimeoutMs = 5 * 1000;

	/**
	 * The reason field is mutable: runLogin switches it to CONTINUE_LOGIN on the first run, so
	 * reposting the same object resumes instead of rewinding.
	 */
	private static class LoginRequest {
		public LoginReason reason;
		public final SsoItem ssoItem;

		public LoginRequest(LoginReason reason,
				SsoItem ssoItem) {
			super();
			this.reason = reason;
			this.ssoItem = ssoItem;
		}

		@Override
		public String toString() {
			return "{reason: " + reason + ", page: " + ssoItem.getId() + "}";
		}
	}

	/**
	 * prevent handler leak
	 */
	private static class MonitorHandler extends Handler {
		private WeakReference<NewSSOMonitor> monitorRef;

		public MonitorHandler(Looper looper,
				NewSSOMonitor monitor) {
			super(looper);
			monitorRef = new WeakReference<NewSSOMonitor>(
					monitor);
		}

		@Override
		public void handleMessage(Message msg) {
			NewSSOMonitor monitor = monitorRef.get();
			if (monitor == null) {
				return;
			}
			switch (msg.what) {
			case 4: // login
				monitor.runLogin((LoginRequest) msg.obj);
				break;
			case 1: // poll server
				// A new capture command or a post failure drops any pending delayed capture, so only
				// one capture cycle runs at a time.
				if (msg.arg1 == 4098) {
					this.removeMessages(3);
				}
				monitor.handleServerCommand(msg);
				break;
			case 2: // post fail
				this.removeMessages(3);
				monitor.onPostFailed(msg.arg1, (String) msg.obj);
				break;
			case 3: // capture
				monitor.onDelayedCapture(msg);
				break;
			}
		}
	}

	@Override
	public void onHierarchyEvent(String pageId,
			ChangeType changeType) {
		// Any change type other than HIERARCHY restarts the page's login from its first control.
		// HIERARCHY lets runLogin decide whether to rewind.
		checkLogin(changeType == ChangeType.HIERARCHY
				? LoginReason.HIERARCHY_CHANGED
				: LoginReason.RESTART_LOGIN);
	}

	/**
	 * update cache when custom web control value changed.
	 */
	@Override
	public void onWebValueChanged(String pageId, WebElement element,
			String value) {
		ArrayList<SsoItem> items = ssoItems;
		if (items != null && !items.isEmpty()) {
			SsoControl control = ControlMatcher.findControl(items,
					element, pageId);
			if (control == null) {
				SFLogN.debug(TAG,
						"element(%s) not found in custom web control",
						element.elementId);
				return;
			}
			String controlId = control.toString();
			// Only a value that differs from the cached one updates the label and the cache. A
			// null cached value never equals the new value, so it always updates; value itself
			// must be non-null.
			if (!value.equals(SsoValueCache.getInstance().getValue(controlId))) {
				SFLogN.info(TAG, "update custom--->" + controlId);
				control.setLabel(value);
				SsoValueCache.getInstance().putWebValue(controlId, value);
			} else {
				SFLogN.info(TAG,
						"custom data has cached!no need update --->"
								+ controlId);
			}
		}
	}

	/**
	 * cancel pending login activity.
	 * 
	 * relate action, after cancel do one of them 1. wait incoming hierarchy
	 * event 2. do login action
	 */
	private void cancelPendingLogin() {
		if (loginPending) {
			loginPending = false;
			handler.removeMessages(4);
		}
	}

	/**
	 * stop scheduler.
	 * 
	 * {@link #startScheduler()}
	 */
	private void stopScheduler() {
		// recordEnabled is cleared first so that poll and capture messages already queued on the
		// handler are ignored by handleServerCommand and onDelayedCapture. shutdownNow also
		// interrupts a poll in progress.
		recordEnabled = false;
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

	/**
	 * fill sso item value.
	 */
	private void fillSsoValues() {
		SsoValueCache fillCaches = SsoValueCache.getInstance();
		// For each item that needs values, walks its controls from the first with
		// currentControl/moveNext and copies the cached value into the label of each finished
		// control. The final reset leaves the cursor at the start for the next login.
		for (SsoItem ssoItem : ssoItems) {
			if (!ssoItem.needFillValues()) {
				continue;
			}
			ssoItem.reset();
			while (true) {
				SsoControl control = ssoItem.currentControl();
				if (control == null) {
					ssoItem.reset(); // reset items
					break;
				}
				ssoItem.moveNext();
				if (control.isFinished()) {
					String fill = fillCaches.getValue(control.toString());
					control.setLabel(fill);
				}
			}
		}
	}

	/**
	 * Native support wins over web; when neither is available the mode is 0 and only generic
	 * capture and no helper dispatch apply.
	 */
	private NewSSOMonitor() {
		if (PlatformDetector.isNativeSupported()) {
			platformType = 2;
		} else if (webHelper.isEnabled()) {
			platformType = 1;
		} else {
			platformType = 0;
		}
	}

	/**
	 * start scheduler.
	 * 
	 * {@link #stopScheduler()}
	 * {@link #sendRecordMessage()}
	 */
	private void startScheduler() {
		// recordEnabled must be true before the first run, which has zero initial delay, or that
		// poll's command would be dropped. Fixed delay means the next poll starts 1000 ms after
		// the previous one ends, so a slow server never overlaps polls. Two threads let an upload
		// run beside polling.
		recordEnabled = true;
		resetState();
		scheduler = Executors.newScheduledThreadPool(2);
		scheduler.scheduleWithFixedDelay(
				new Runnable() {
					@Override
					public void run() {
						sendRecordMessage();

					}
				}, 0, 1000, TimeUnit.MILLISECONDS);
	}

	private static final class InstanceHolder {
		/**
		 * Holder idiom: the singleton is built lazily and once, on the first getInstance call.
		 */
		private static final NewSSOMonitor instance = new NewSSOMonitor();
	}

	public static NewSSOMonitor getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * run scheduler according to state 'enable'.
	 * 
	 * {@link #startScheduler()} {@link #stopScheduler()}
	 * 
	 * @param enable
	 */
	private void updateScheduler(boolean enable) {
		resetState();
		if (enable) {
			startScheduler();
		} else {
			stopScheduler();
		}
	}

	/**
	 * save custom web value to cache.
	 * 
	 * @param activity
	 */
	private void saveCustomWebValues(Activity activity) {

		assert activity != null;
		boolean doSave = true;
		// Only login mode persists typed values.
		if (runMode != 1) {
			return;
		}
		SsoValueCache cache = SsoValueCache.getInstance();
		// Native EditText values are synced first. Pending web values are then committed and saved
		// regardless of that result. With nothing pending, the cache is saved only when the sync
		// changed something; for example, no pending web value and unchanged fields means no save.
		boolean doSync = syncEditTextValues(activity, cache);
		if (cache.hasUncommitted()) {
			SFLogN.info(TAG, "save uncommitted custom web values!");
			cache.commitUncommitted();
		} else {
			doSave = doSync;
		}
		if (doSave) {
			// save web value to cache.
			SsoValueCache.getInstance().save();
		}
	}

	private void startWorkThread() {
		workThread = new HandlerThread("WorkHandlerThread");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
	}

	/**
	 * dispatch mode to helper class.
	 */
	private void dispatchRunMode() {
		// A pending record request overrides the stored mode with 2. In platform mode 0 no helper
		// is told anything.
		int finalMode = runMode;
		if (requestRecording) {
			finalMode = 2;
		}
		if (platformType == 2) {
			nativeHelper.updateRunMode(finalMode, ssoItems);
		} else if (platformType == 1) {
			webHelper.updateRunMode(finalMode, ssoItems);
		}
	}

	private void launchPlayback() {
		// Going idle first leaves login mode, which clears items and saves the cache before the
		// host app is launched. The data provider receives the current foreground activity, which
		// may be null.
		setRunMode(0);
		getInstance().setRequestRecording(false);
		SSOInfoManager.getInstance().updateAppSsoMode(
				SsoConsts.AppSsoMode.MODE_PLAYBACK);
		SSOInfoManager.getInstance().getDataProvider()
				.launcherHostApp(foregroundActivity.get());
	}

	/**
	 * reset mSsoItems items.
	 */
	private void resetItems() {
		if (ssoItems == null) {
			return;
		}
		// Rewinds each item's control cursor and restarts its timer; used when the app leaves the
		// foreground.
		for (SsoItem ssoItem : ssoItems) {
			ssoItem.reset();
			ssoItem.resetTimer();
		}
	}

	/**
	 * set request recording status and respect to it.
	 * 
	 * @param enable
	 */
	public void setRequestRecording(boolean enable) {
		requestRecording = enable;
		dispatchRunMode();
	}

	public boolean isRequestRecording() {
		return requestRecording;
	}

	/**
	 * set to idle mode.
	 */
	public void setIdleMode() {
		setRunMode(0);
	}

	/**
	 * load cached values and start login, or clear items when leaving login
	 * mode.
	 */
	private void handleSsoInfoChanged(boolean start) {
		// Entering login loads the value cache through the application context, so initMonitor
		// must have run. Cached values are filled into the items, items are rewound and login is
		// requested for the current page. Leaving login clears the items, drops queued login
		// messages and persists the cache.
		if (start && ssoItems != null) {
			SsoValueCache webCache = SsoValueCache.getInstance();
			webCache.load(application.getApplicationContext());
			// Fill Values
			fillSsoValues();
			// Reset All
			resetItems();
			checkLogin(LoginReason.RESTART_LOGIN);
		} else {
			ssoItems.clear();
			cancelPendingLogin();
			SsoValueCache.getInstance().save();
		}
	}

	/**
	 * @param activity
	 * @return whether activity extends ReactActivity
	 */
	private boolean isReactActivity(Activity activity) {
		// Walks the whole superclass chain comparing class names, so subclasses of the named class
		// match too without a compile-time dependency on it.
		Class<?> c = activity.getClass();
		while (c != null) {
			if ("com.facebook.react.ReactActivity".equals(c.getName())) {
				return true;
			}
			c = c.getSuperclass();
		}
		return false;
	}

	/**
	 * {@link #setSsoInfo(SsoInfo)} when in login or idle mode.
	 * 
	 * @param info
	 */
	public void setSsoInfoIfIdle(SsoInfo info) {
		// Record mode (2) keeps its state; new info is ignored until it returns to idle.
		if (runMode == 1
				|| runMode == 0) {
			setSsoInfo(info);
		}
	}

	/**
	 * whether any sso item is active.
	 */
	public boolean hasActiveItem() {
		ArrayList<SsoItem> items = ssoItems;
		if (items != null && items.size() != 0) {
			// Iterates a copy, so structural changes to ssoItems made during the loop do not
			// disturb it.
			for (SsoItem ssoItem : new ArrayList<SsoItem>(ssoItems)) {
				if (ssoItem != null && ssoItem.isActive()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * poll server command and forward it to {@link #handler}.
	 */
	private void sendRecordMessage() {
		// Runs on a scheduler thread and performs a blocking server call with a fresh client each
		// time. For command 4352 the error code and message ride in arg2/obj; for 4098 arg2
		// carries the maximum image length. Other commands carry only arg1.
		RecordServerClient dataHandler = new RecordServerClient(
				RecordSettings.get("record_url"),
				RecordSettings.get("rand_code"));
		int command = dataHandler.getServerCommand();
		Message msg = handler.obtainMessage(1, command, 0, null);
		if (command == 4352) {
			msg.arg2 = dataHandler.getErrorCode();
			msg.obj = dataHandler.getErrorMessage();
		} else if (command == 4098) {
			msg.arg2 = dataHandler.getImageMaxLength(); // max width
		}
		handler.sendMessage(msg);
	}

	/**
	 * get window manager view.
	 * 
	 * @return
	 */
	public View[] getWindowManagerViews() {
		// Reads the window manager's private static singleton and its mViews field by reflection.
		// From KitKat the field is an ArrayList, copied here into an array; before that it is
		// already an array. Any failure returns null, which findCustomViews treats as no extra
		// windows.
		try {
			Field viewsField = windowManagerGlobalClass
					.getDeclaredField("mViews");
			Field instanceField = windowManagerGlobalClass
					.getDeclaredField(getWindowManagerFieldName());
			viewsField.setAccessible(true);
			instanceField.setAccessible(true);

			Object windowManager = instanceField.get(null);

			View[] views;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ArrayList<View> viewArrayList = (ArrayList<View>) viewsField
						.get(windowManager);
				views = viewArrayList.toArray(new View[0]);
			} else {
				views = (View[]) viewsField.get(windowManager);
			}
			return views;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The static field that holds the window-manager singleton, chosen by API level: 17+, 13 to
	 * 16, or older.
	 */
	private String getWindowManagerFieldName() {
		String sWindowManager;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sWindowManager = "sDefaultWindowManager";
		} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			sWindowManager = "sWindowManager";
		} else {
			sWindowManager = "mWindowManager";
		}
		return sWindowManager;
	}

	private final Application.ActivityLifecycleCallbacks lifecycleCb = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity,
				Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// The native helper sees every started activity, including ones the other callbacks
			// ignore.
			if (platformType == 2) {
				nativeHelper.onActivityStarted(activity);
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {

			// Ignored activities leave the previous foreground reference in place.
			if (shouldIgnoreActivity(activity)) {
				return;
			}
			SFLogN.info(
					TAG,
					"activity:" + activity.getClass().getName());
			foregroundActivity = new WeakReference<Activity>(activity);
			// A pending record request wins: any prompt is dismissed when not idle, the monitor
			// goes idle, errors are cleared and the record prompt (type 1) is shown on this
			// activity.
			if (requestRecording) {
				if (runMode != 0) {
					if (loginPrompt != null) {
						loginPrompt.dismiss();
					}
					loginPrompt = null;
				}
				setRunMode(0);
				resetState();
				replaceLoginTask(activity, 1, null);
				return;
			}
			// In record mode a stored error re-opens its prompt or dialog on the newly resumed
			// activity. Otherwise login is retried, which only acts in login mode.
			if (runMode == 2
					&& errorCode != 0) {
				replaceLoginTask(activity, errorCode, errorMessage);
			} else {
				checkLogin(LoginReason.RESTART_LOGIN);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {

			if (shouldIgnoreActivity(activity)) {
				return;
			}
			SFLogN.info(
					TAG,
					"activity:" + activity.getClass().getName());
			// Clearing the foreground makes queued runLogin and capture work abort until the next
			// resume. Values typed on the pausing page are then synced and saved.
			foregroundActivity = new WeakReference<Activity>(null);
			cancelPendingLogin();
			saveCustomWebValues(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};

	private final ComponentCallbacks2 memoryCb = new ComponentCallbacks2() {
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		}

		@Override
		public void onTrimMemory(int level) {
			// Only at TRIM_MEMORY_UI_HIDDEN or higher levels, and only with no tracked foreground
			// activity, are the items rewound and their timers reset.
			if (level < TRIM_MEMORY_UI_HIDDEN) {
				return;
			}
			if (foregroundActivity != null && foregroundActivity.get() != null) {
				return;
			}
			SFLogN.info(
					TAG, "into background, reset sso timer");
			resetItems();
		}

		@Override
		public void onLowMemory() {
		}
	};

	private final AppLifecycle.ForegroundTracker.Listener bgMonitor = new AppLifecycle.ForegroundTracker.Listener() {
		@Override
		public void onBecameForeground() {
		}

		@Override
		public void onBecameBackground() {
			resetItems();
		}
	};

	/**
	 * set sso info and switch to login mode.
	 * 
	 * @param info
	 */
	public void setSsoInfo(SsoInfo info) {
		// Items are replaced before the mode change. From idle, setRunMode(1) already requests
		// login and the checkLogin below replaces that request, because requestLogin removes
		// queued login messages. Already in login mode, setRunMode only redispatches, so this
		// checkLogin starts the login. From record mode the switch is refused and checkLogin
		// returns early.
		if (requestRecording) {
			SFLogN.error(TAG,
					"currently request recording, not set sso info");
			return;
		}
		SFLogN.info(TAG, "setSSOInfo" + " " + info);
		ssoItems = collectItems(info);
		setRunMode(1);
		checkLogin(LoginReason.RESTART_LOGIN);
	}

	/**
	 * init monitor once.
	 */
	public void initMonitor(Application application) {
		// Later calls are no-ops, so the first Application passed in is kept.
		if (initialized) {
			return;
		}
		SFLogN.info(
				TAG,
				String.format("init monitor, pid:%d, tid:%d", android.os.Process.myPid(),
						android.os.Process.myTid()));
		this.application = application;

		foregroundActivity = new WeakReference<Activity>(null);

		ViewHierarchyCollector.Config cfg = new ViewHierarchyCollector.Config();
		// In native mode the helper gets the main handler and this monitor as HierarchyListener,
		// which is where onHierarchyEvent and onWebValueChanged come from.
		switch (platformType) {
		case 2:
			cfg.nativeEnabled = true;
			cfg.webEnabled = false;
			nativeHelper.init(handler, this);
			break;
		case 1:
			cfg.nativeEnabled = false;
			cfg.webEnabled = true;
			break;
		default:
			cfg.nativeEnabled = false;
			cfg.webEnabled = false;
			break;
		}

		startWorkThread();
		monitor.configure(cfg);
		application.registerActivityLifecycleCallbacks(lifecycleCb);
		application.registerComponentCallbacks(memoryCb);
		AppLifecycle.ForegroundTracker.getInstance().addListener(bgMonitor);
		initialized = true;
	}

	/**
	 * image zoom
	 * 
	 * @param bitmap
	 * @param ratio
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, float ratio) {
		// Ratios below 0.5 are raised to 0.5, for example 0.3 becomes 0.5. If the result still
		// measures over 500 KB it is halved again recursively until it is no larger. Any exception
		// during scaling returns null.
		if (ratio < 0.5) {
			ratio = 0.5f;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		// 得到新的图片
		try {
			Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			/**
			 * 如果还大于500K，继续压缩
			 */
			double size = bitmapSizeKb(resultBitmap);
			
			SFLogN.info(TAG, "zoomImage get bitmap size: "+size);
			if (size > 500) {
				resultBitmap = zoomBitmap(resultBitmap, 0.5f);
			}
			return resultBitmap;
		} catch (Exception e) {
			SFLogN.error(TAG, "scale bitmap fail", e);
			return null;
		}
	}

	/**
	 * Size is measured as a quality-100 JPEG, not the PNG that is uploaded. The result is in KB,
	 * for example 307200 bytes gives 300.0.
	 */
	private double bitmapSizeKb(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return byteArray.length / 1024f;
	}

	/**
	 * run after {@link #handler}.
	 * 
	 * {@link #postUiInfo(JSONObject, Bitmap)}
	 * 
	 * @param errorCode
	 * @param errorMessage
	 */
	private void onPostFailed(int errorCode, String errorMessage) {
		// Runs on the main thread from message 2 after postUiInfo fails on a scheduler thread. It
		// shows the server message as a toast when an activity is in the foreground.
		SFLogN.error(TAG,
				"post fail,error：" + errorMessage);
		Activity activity = foregroundActivity.get();
		if (activity != null) {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * process result from prompt.
	 * 
	 * @param start
	 *            to login or playback
	 */
	@Override
	public void onResult(boolean start) {
		// Called by the prompt and by the record-end notice: true starts polling, false leaves for
		// playback.
		resetState();
		if (start) {
			startScheduler();
		} else {
			launchPlayback();
		}
	}

	/**
	 * perform key action
	 * 调度控件需要的监控行为
	 * 
	 * @param activity
	 * @param control
	 */
	private boolean performControlAction(Activity activity,
			SsoControl control) {
		assert activity != null && control != null;
		View rootView = null;
		// Outside native mode the performer gets the control's own view, found under the content
		// view. In native mode rootView stays null and the performer locates the control itself.
		if (platformType != 2) {
			// outside native mode, find the control view under the activity
			// content view
			rootView = activity
					.findViewById(android.R.id.content);
			if (rootView == null) {
				SFLogN.error(
						TAG,
						"find content view fail,id:"
								+ SsoItem
										.getPageId(activity, null));
				return false;
			}
			rootView = monitor.findControlView(rootView, control);
			if (rootView == null) {
				SFLogN.error(
						TAG,
						"find view fail,id:"
								+ SsoItem
										.getPageId(activity, null)
								+ " control:" + control + "isWebControl:"
								+ control.isWebView());
				return false;
			}
		}

		// This local shadows the collector field of the same name.
		ControlPerformer monitor = selectMonitor(activity, control);
		if (monitor != null) {
			// 控件行为真实调用
			return monitor.perform(activity, control, rootView);
		}
		return false;
	}

	/**
	 * set run mode according to 'runMode'.
	 * 
	 * @param runMode
	 */
	public void setRunMode(int runMode) {

		// Setting the current mode only redispatches, which is how requestRecording changes reach
		// the helpers. Record mode may only go to idle. The old mode is torn down before the field
		// changes and the new mode is set up after. For example, 1 to 2 clears items and saves the
		// cache, then starts the scheduler.
		if (this.runMode == runMode) {
			dispatchRunMode();
			return;
		}
		SFLogN.info(TAG,
				"switchRunMode:%d-->%d", this.runMode, runMode);
		if (this.runMode == 2) {
			if (runMode != 0) {
				SFLogN.info(
						TAG,
						"can't switch record mode to login mode");
				return;
			}
		}
		switch (this.runMode) {
		case 2:
			updateScheduler(false);
			break;
		case 1:
			handleSsoInfoChanged(false);
			break;
		case 0:
			// plz do nothing
			break;
		}

		this.runMode = runMode;
		dispatchRunMode();
		switch (this.runMode) {
		case 2:
			updateScheduler(true);
			break;
		case 1:
			handleSsoInfoChanged(true);
			break;
		case 0:
			// plz do nothing
			break;
		}

	}

	/**
	 * 登录,核心代码
	 * 
	 * 第二步,不断循环调用
	 * @param loginReq
	 */
	private void runLogin(LoginRequest loginReq) {
		// The request is dropped when no activity is in the foreground or when the page id changed
		// since it was queued.
		Activity activity = foregroundActivity.get();
		if (activity == null) {
			SFLogN.info(
					TAG,
					"in background, login aborted");
			return;
		}
		// check id
		SsoItem ssoItem = loginReq.ssoItem;
		String currentPageId = getCurrentPageId(activity);
		if (!TextUtils.equals(ssoItem.getId(), currentPageId)) {
			SFLogN.info(
					TAG,
					"currentPageId(%s) != ssoItem.id(%s), login aborted",
					currentPageId, ssoItem.getId());
			return;
		}
		// check reason
		LoginReason reason = loginReq.reason;

		if (reason == LoginReason.RESTART_LOGIN) {
			ssoItem.reset();
		} else if (reason == LoginReason.HIERARCHY_CHANGED) {
			if (ssoItem.needLogin()) {
				ssoItem.reset();
			} else {
				SFLogN.info(
						TAG,
						"Hierarchy Changed, but current page(%s) not need login yet, aborted",
						currentPageId);
				return;
			}
		}
		// From here the same request object resumes at the current control on every repost.
		loginReq.reason = LoginReason.CONTINUE_LOGIN;
		ssoItem.onLoginStart();
		// do action
		while (true) {
			SsoControl control = ssoItem.currentControl();
			if (control == null) {
				SFLogN.info(
						TAG, "login finish");
				ssoItem.onLoginFinish();
				return;
			}
			boolean ok;
			// Button controls are skipped as done unless the item auto-submits and is ready to
			// submit, so fields are filled without pressing submit.
			if (control.getType().equals("button")
					&& (!ssoItem.isAutoSubmit() || !ssoItem.isSubmitReady())) {
				ok = true;
			} else {
//				控件行为
				ok = performControlAction(activity, control);
			}
			if (!ok) {
				SFLogN.error(TAG,
						"action fail,sso ctrl:" + control.describe());
				// The cursor has not moved, so a retry repeats the same control. Web controls wait
				// for the next hierarchy or web event; native controls are reposted after 1000 ms.
				if (control.isWebView()) {
					// web Control, not retry
					SFLogN.info(
							TAG,
							"WebControl, not retry, wait hierarchy changed");
				} else {
					SFLogN.info(TAG,
							"Native Control, retry after " + 1000);
					Message msg = handler.obtainMessage(4, loginReq);
					handler.sendMessageDelayed(msg, 1000);
				}
				return;
			}

			// The cursor advances before any delay, so the delayed repost continues with the next
			// control. For example, a 300 ms delay queues message 4 and the following control runs
			// 300 ms later.
			ssoItem.moveNext();
			if (control.getDelay() > 0) {
				Message msg = handler.obtainMessage(4, loginReq);
				handler.sendMessageDelayed(msg, control.getDelay());
				return;
			}
		}
	}

	/**
	 * do login later.
	 * 
	 * @param loginInfo
	 */
	private void requestLogin(LoginRequest loginInfo) {
		// Runs through the message queue rather than inline. Removing queued login messages first
		// means only the newest request runs.
		loginPending = true;
		SFLogN.info(TAG, "startLogin, info=" + loginInfo);
		handler.removeMessages(4);
		handler.obtainMessage(4, loginInfo).sendToTarget();
	}

	/**
	 * handle command polled from server.
	 * 
	 * {@link #sendRecordMessage()}
	 */
	private void handleServerCommand(Message msg) {
		// Polls queued before stopScheduler are ignored here. 4097 clears error state; 4352 goes
		// to error counting; 4098 clears state and starts a capture sized by arg2; 4099 stops
		// polling and shows the end notice, whose confirm leads to playback.
		if (!recordEnabled) {
			SFLogN.info(
					TAG,
					"sso record is disable now");
			return;
		}
		SFLogN.debug(TAG,
				"onServerCommand .... msg=" + msg);
		int command = msg.arg1;
		if (command == 4097) {
			resetState();
		} else if (command == 4352) {
			handleRequestError(msg.arg2, (String) msg.obj);
		} else if (command == 4098) {
			SFLogN.info(TAG, "SERVER_COMMAND_UI_INFO .... ");
			int maxImageLength = msg.arg2;
			resetState();
			captureScreen(maxImageLength, true, null);
		} else if (command == 4099) {
			SFLogN.info(TAG, "SERVER_COMMAND_RECORD_END .... ");
			resetState();
			stopScheduler();
			RecordEndNotice.show(foregroundActivity.get(),
					new RecordEndNotice.Callback() {
						@Override
						public void onConfirm() {
							onResult(false);
						}
					});
		}
	}

	private void onDelayedCapture(Message msg) {
		if (!recordEnabled) {
			SFLogN.info(
					TAG,
					"sso record is disable now");
			return;
		}

		SFLogN.debug(TAG,
				"onDelayCaptureWebView .... msg=" + msg);
		// Later leg of a capture: fromPoll is false, and obj is either the web counter or the
		// native page info.
		captureScreen(msg.arg2, false, msg.obj);
	}

	/**
	 * try capture activity ui info.
	 */
	private void captureScreen(final int maxImageLength, boolean fromPoll,
			Object optionalData) {
		// A delayed capture without its counter or page info is rejected. Web captures wait for
		// WebView hierarchy callbacks; native captures wait for the helper's callback; every other
		// case captures immediately.
		SFLogN.debug(TAG,
				"tryCapture ... ");

		Activity activity = foregroundActivity.get();
		if (activity == null) {
			SFLogN.error(TAG,
					"foreground activity is null!");
			return;
		}
		if (!fromPoll && optionalData == null) {
			SFLogN.error(TAG,
					"error cbk data!!");
			return;
		}
		View contentView = activity
				.findViewById(android.R.id.content);
		if (contentView == null) {
			SFLogN.error(TAG,
					"get content view fail");
			return;
		}

		View rootView = getRootView(activity);
		if (rootView == null) {
			SFLogN.error(TAG,
					"get root view fail");
			return;
		}

		boolean startCapture = false;
		ArrayList<View> customViews = findCustomViews(activity);
		ArrayList<WebPageInfo> elementList = new ArrayList<WebPageInfo>();
		switch (platformType) {
		case 1:
			ArrayList<WebView> webViews = monitor.findWebViews(contentView,
					customViews);
			if (webViews == null || webViews.size() == 0) {
				startCapture = true;
			} else {
				// WebView
				if (fromPoll) {
					int sdkInt = Build.VERSION.SDK_INT;
					if (sdkInt >= Build.VERSION_CODES.KITKAT) {
						// One counter is shared by all WebViews, so it only counts as complete
						// when every one has called back. It is stored in optionalData to travel
						// with the delayed re-check.
						WebResultCounter counter = new WebResultCounter(webViews.size(),
								webTimeoutMs);
						for (WebView webView : webViews) {
							String taskid = "request_update_html_hierarchy_"
									+ SystemClock.uptimeMillis();
							SFLogN.info(TAG,
									"request update html hierarchy! token:"
											+ taskid);
							webHelper.requestHtmlHierarchy(webView, taskid,
									counter);
						}
						// startCapture stays false on this branch, so even a fully answered
						// request is captured on a 200 ms re-check.
						if (counter.isAllReceived()) {
							elementList = webHelper
									.collectElements(webViews);
						}
						optionalData = counter;
					} else {
						SFLogN.info(
								TAG,
								"not support js get html hierarchy on sdk:"
										+ sdkInt);
						startCapture = true;
					}
				} else {
					// Re-check: capture once every WebView answered or webTimeoutMs has passed;
					// otherwise startCapture stays false and another re-check is queued below.
					WebResultCounter arrived = (WebResultCounter) optionalData;
					if (arrived.isAllReceived()) {
						startCapture = true;
						elementList = webHelper
								.collectElements(webViews);
					} else {
						if (arrived.isTimedOut()) {
							SFLogN.info(
									TAG,
									"wait web page data timeout!no wait!");
							startCapture = true;
						} else {
							SFLogN.info(
									TAG,
									"wait web page data!!");
						}
					}
				}
			}
			break;
		case 2:
			// requestCapture returning false means capture now without page info. True means
			// CaptureResultCallback will post message 3 with a WebPageInfo, which comes back here
			// with fromPoll false and is drawn and collected.
			if (fromPoll) {
				// capture is done asynchronously by the native helper
				startCapture = !nativeHelper.requestCapture(activity, monitor,
						handler, new CaptureResultCallback(maxImageLength));
			} else {
				startCapture = true;
				elementList.add((WebPageInfo) optionalData);
			}
			break;
		default:
			startCapture = true;
			break;
		}

		if (startCapture) {
			captureCurrentActivity(contentView, rootView, customViews,
					elementList, maxImageLength);
		} else {
			// Only web mode polls for completion; native mode waits for its callback.
			if (platformType == 1) {
				SFLogN.debug(
						TAG,
						String.format(Locale.getDefault(), "try after: %d ms",
								200));
				Message moreCapture = handler
						.obtainMessage(3, 0, maxImageLength, optionalData);
				// Removing the earlier message 3 keeps at most one re-check queued.
				handler.removeMessages(3);
				handler.sendMessageDelayed(moreCapture, 200);
			}
		}
	}

	/**
	 * Collects visible window roots created from this activity's context other than its own decor
	 * view, such as dialogs or popups, so they can be drawn over the main capture.
	 */
	private ArrayList<View> findCustomViews(Activity activity) {
		ArrayList<View> customViews = new ArrayList<View>();
		View[] testViews = getWindowManagerViews();
		if (testViews != null) {
			for (View testView : testViews) {
				if (isCapturableView(activity, testView)) {
					customViews.add(testView);
				}
			}
		}
		return customViews;
	}

	private View getRootView(Activity activity) {
		assert activity != null;
		Window window = activity.getWindow();
		if (window == null) {
			return null;
		}
		View decorView = window.getDecorView();
		if (decorView == null) {
			return null;
		}
		return decorView.getRootView();
	}

	/**
	 * Scales the longer side down to imageMaxLength and never scales up; square images use the
	 * height branch. Example: 1080x1920 with a maximum of 960 gives 960/1920 = 0.5.
	 */
	private float calcScale(Bitmap origin, int imageMaxLength) {
		float resultScale;
		if (origin.getWidth() > origin.getHeight()) {
			resultScale = origin.getWidth() <= imageMaxLength ? 1f
					: (float) imageMaxLength / origin.getWidth();
		} else {
			resultScale = origin.getHeight() <= imageMaxLength ? 1f
					: (float) imageMaxLength / origin.getHeight();
		}
		return resultScale;
	}

	/**
	 * clean error status.
	 */
	private void resetState() {
		// Clears the failure counter and the stored error, so onActivityResumed stops re-showing
		// an error dialog.
		failCount = 0;
		errorCode = 0;
		errorMessage = null;
	}

	/**
	 * stop recording and replace login task on status error, or after three
	 * failures.
	 * 
	 * @param errorCode
	 */
	private void handleRequestError(int errorCode, String errorMessage) {
		// Error code 2 stops polling at once and shows the prompt (type 1). Any other code is
		// tolerated until failCount exceeds 3, the fourth error since the last reset, which shows
		// the error dialog (type 2). Both store errorCode and errorMessage for replay on resume.
		failCount++;

		if (errorCode == 2) {
			stopScheduler();
			this.errorCode = 1;
			this.errorMessage = errorMessage;
			replaceLoginTask(foregroundActivity.get(), 1, errorMessage);
		} else if (failCount > 3) {
			stopScheduler();
			this.errorCode = 2;
			this.errorMessage = errorMessage;
			replaceLoginTask(foregroundActivity.get(), 2, errorMessage);
		}
	}

	/**
	 * Runs on a scheduler thread; on failure the error code and message are handed to the main
	 * thread as message 2.
	 */
	private void postUiInfo(JSONObject json, Bitmap imgBmp) {
		RecordServerClient dataHandler = new RecordServerClient(
				RecordSettings.get("record_url"),
				RecordSettings.get("rand_code"));

		SFLogN.debug(TAG, "test postUIInfo:" + "\n",
				json.toString());
		byte[] png = compressPng(imgBmp);
		if (!dataHandler.postUiInfo(json, png)) {
			String errorMsg = dataHandler.getErrorMessage();
			int errorCode = dataHandler.getErrorCode();
			Message msg = handler.obtainMessage(2, errorCode, 0, errorMsg);
			handler.sendMessage(msg);
		}
	}

	/**
	 * capture current activity ui info.
	 * 
	 * @param contentView
	 * @param rootView
	 * @param customViews
	 * @param elementList
	 * @param imageMaxLength
	 * @return
	 */
	private boolean captureCurrentActivity(View contentView, View rootView,
			ArrayList<View> customViews,
			ArrayList<WebPageInfo> elementList, int imageMaxLength) {
		// Order matters: the collector's scale and root rect must be set from this capture before
		// collectUiInfo runs, so control coordinates line up with the uploaded image. The upload
		// itself runs on the scheduler.
		Activity activity = foregroundActivity.get();
		SFLogN.info(TAG, "captureCurrentActivity ...");
		if (activity == null) {
			SFLogN.error(TAG,
					"foreground activity is null!");
			return false;
		}

		Bitmap bmp = drawViewsToBitmap(rootView, customViews, elementList);
		if (bmp == null) {
			SFLogN.error(TAG,
					"get current activity screen capture fail");
			return false;
		}
		// 缩放
		final float resultScale = calcScale(bmp, imageMaxLength);
		SFLogN.info(TAG,
				"captureCurrentActivity scale: " + resultScale + "  getWidth: " + bmp.getWidth() + "  getHeight: " + bmp.getHeight() + "  imageMaxLength: " + imageMaxLength);

		final int[] scaleSize = scaleSize(bmp, resultScale);

		float imageScale = resultScale ;
		SFLogN.info(TAG, "before zoomImage size: " + bitmapSizeKb(bmp));
		/**
		 * 如果大于500K，首先压缩50%
		 */
		final Bitmap scaleBmp ;
		// Captures above 500 KB always take the fixed 0.5 zoom instead of resultScale; the
		// reported size and the scale given to the collector follow the zoomed image.
		if (bitmapSizeKb(bmp) > 500) {
			scaleBmp = zoomBitmap(bmp, 0.5f);
		} else{
			scaleBmp = zoomBitmap(bmp, imageScale);
		}
		SFLogN.info(TAG, "after zoomImage size: " +bitmapSizeKb(scaleBmp));

		SFLogN.info(TAG, "captureCurrentActivity scaleBmp.getWidth: " + scaleBmp.getWidth()  + "  scaleBmp.getHeight: " + scaleBmp.getHeight());

		// Derived from the actual widths so that an extra halving inside zoomBitmap is reflected.
		// For example, 1080 px wide zoomed to 540 px gives 0.5.
		final float actualScale = (float) scaleBmp.getWidth() / bmp.getWidth();
		bmp.recycle();

		monitor.setScale(actualScale);

		boolean isReactActivity = isReactActivity(activity);
		monitor.setReactActivity(isReactActivity);
		if (isReactActivity) {
			SFLogN.info(
					TAG,
					"current activity is ReactActivity.no use view.ID for SSO! activity is:"
							+ activity);
		}

		// The root's visible rectangle is the reference frame the collector uses for control
		// positions.
		Rect rectRoot = ViewHierarchyCollector.getVisibleRect(rootView);
		monitor.setRootRect(rectRoot);

		final JSONArray jsonUIInfo = monitor.collectUiInfo(contentView, customViews,
				elementList);

		SFLogN.info(
				TAG,
				"prepare post isReactActivity:" + isReactActivity);
		try {
			final JSONObject json = new JSONObject();
			// In native mode a single captured page contributes its custom id to the page id.
			json.put("id", getPageIdWithCustom(activity, elementList));
			json.put("size",
					String.format("%dx%d", scaleBmp.getWidth(), scaleBmp.getHeight()));
			json.put("controls", jsonUIInfo);
			scheduler.execute(new Runnable() {
				@Override
				public void run() {
					postUiInfo(json, scaleBmp);
				}
			});
		} catch (Exception e) {
			SFLogN.error(TAG, "post ui info fail", e);
			return false;
		}

		return true;
	}

	/**
	 * Both dimensions are truncated toward zero, for example 1081 x 0.5 gives 540.
	 */
	private int[] scaleSize(Bitmap bitmap, float scale) {
		return new int[] {
				(int) ((float) bitmap.getWidth() * scale),
				(int) ((float) bitmap.getHeight() * scale) };
	}

	/**
	 * get current page id, id contain custom value.
	 * 
	 * @param elementList
	 *            :capture by web custom
	 * 
	 * @return id
	 */
	private String getPageIdWithCustom(Activity activity,
			List<WebPageInfo> elementList) {

		// Only native mode with exactly one captured page uses that page's custom id; otherwise
		// the id comes from the activity alone.
		if (platformType == 2
				&& elementList != null && elementList.size() == 1) {
			return SsoItem
					.getPageId(
							activity,
							ControlMatcher
									.getCustomId(elementList
											.get(0).pageNode));
		}
		return SsoItem.getPageId(
				activity, null);
	}

	/**
	 * handle login button click event.
	 * 
	 * @param login
	 *            start to login or not
	 */
	@Override
	public void onLoginToggle(boolean login) {
		// With a pending record request the monitor enters record mode, and setRunMode starts the
		// scheduler. Otherwise the scheduler starts without changing runMode. The request flag is
		// cleared after either branch.
		resetState();
		if (login) {
			if (requestRecording) {
				setRunMode(2);
			} else {
				startScheduler();
			}
		} else {
			launchPlayback();
		}
		// don't forget reset value
		requestRecording = false;
	}

	/**
	 * compress bitmap to png.
	 * 
	 * @param srcBmp
	 * @return compressed png data
	 */
	private byte[] compressPng(Bitmap srcBmp) {
		assert srcBmp != null;
		try {
			ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 80 is ignored by Bitmap.compress.
			// Failure or an exception returns null.
			if (!srcBmp.compress(Bitmap.CompressFormat.PNG, 80, pngStream)) {
				SFLogN.error(TAG,
						"compress bitmap fail");
				return null;
			}
			return pngStream.toByteArray();
		} catch (Exception e) {
			SFLogN.error(TAG,
					"compress bitmap exception", e);
			return null;
		}
	}

	/**
	 * switch control monitor by control type native or web.
	 * 
	 * @param activity
	 * @param control
	 * @return
	 */
	private ControlPerformer selectMonitor(Activity activity,
			SsoControl control) {
		// Native controls always use the default performer. Web controls use the web helper's
		// performer in web mode and the native helper's performer in every other mode, including
		// 0.
		assert activity != null && control != null;
		ControlPerformer selectedMonitor;
		if (!control.isWebView()) {
			selectedMonitor = defaultController;
		} else if (platformType == 1) {
			selectedMonitor = webHelper.getControlPerformer();
		} else {
			selectedMonitor = nativeHelper.getControlPerformer();
		}
		return selectedMonitor;
	}

	/**
	 * update cache when native control value changed.
	 * 
	 * @param activity
	 * @param cache
	 */
	private boolean syncEditTextValues(Activity activity,
			SsoValueCache cache) {
		// Uses the first item matching the current page and walks its finished native controls,
		// reading each view as an EditText. A null cache entry counts as an empty string, so an
		// empty field with no cache is not a change. The cursor is rewound afterwards, and the
		// method returns whether any value changed.
		String activityID = getCurrentPageId(activity);
		SsoItem pageSsoItem = null;
		for (SsoItem ssoItem : ssoItems) {
			if (TextUtils.equals(activityID, ssoItem.getId())) {
				pageSsoItem = ssoItem;
				break;
			}
		}
		if (pageSsoItem == null) {
			return false;
		}
		boolean cacheDirty = false;
		View rootView = activity.findViewById(android.R.id.content);
		if (rootView == null) {
			return false;
		}
		pageSsoItem.reset();
		while (true) {
			SsoControl control = pageSsoItem.currentControl();
			if (control == null) {
				break;
			}
			pageSsoItem.moveNext();
			if (!control.isFinished() || control.isWebView()) {
				continue;
			}
			View controlView = monitor.findControlView(rootView, control);
			if (controlView == null) {
				SFLogN.error(
						TAG,
						"find control fail,id:" + control);
				continue;
			}
			String controlID = control.toString();
			String cacheString = cache.getValue(controlID);
			String inputString = ((EditText) controlView).getText()
					.toString();

			if (cacheString == null) {
				cacheString = "";
			}
			if (!TextUtils.equals(cacheString, inputString)) {
				cache.putValue(controlID, inputString);
				control.setLabel(inputString);
				cacheDirty = true;
			}
		}

		pageSsoItem.reset();
		return cacheDirty;
	}

	/**
	 * Acts only in login mode with a foreground activity. The first item whose id equals the page
	 * id is queued for login.
	 */
	private void checkLogin(LoginReason reason) {
		if (runMode != 1) {
			SFLogN.info(TAG,
					"checkLogin mRunMode:" + runMode);
			return;
		}
		Activity activity = foregroundActivity.get();
		if (activity == null) {
			SFLogN.info(TAG,
					"checkLogin activity: null");
			return;
		}
		String pageId = getCurrentPageId(activity);
		for (SsoItem ssoItem : ssoItems) {
			if (TextUtils.equals(pageId, ssoItem.getId())) {
				LoginRequest loginInfo = new LoginRequest(
						reason, ssoItem);
				requestLogin(loginInfo);
				return;
			}
		}
		SFLogN.info(TAG,
				"no SSOItem match this page: " + pageId);
	}

	/**
	 * show prompt (type 1) or error dialog (type 2) on activity.
	 */
	private void replaceLoginTask(Activity activity, int type, String msg) {
		// Type 0 or no activity does nothing. The same kind of prompt or dialog already showing on
		// this activity is kept. Otherwise both existing windows are dismissed, a non-empty
		// message is toasted and the new one is shown.
		if (activity == null || type == 0) {
			return;
		}
		if (type == 1) {
			// prompt activity is showing now.
			if (loginPrompt != null && loginPrompt.getActivity() == activity
					&& loginPrompt.isShowing()) {
				return;
			}
		} else if (type == 2) {
			if (loginDialog != null && loginDialog.getActivity() == activity
					&& loginDialog.isShowing()) {
				return;
			}
		}
		if (loginPrompt != null) {
			loginPrompt.dismiss();
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(activity.getApplicationContext(), msg,
					Toast.LENGTH_SHORT).show();
		}
		switch (type) {
		case 1:
			loginPrompt = new SsoRecordPrompt(activity, this);
			loginPrompt.show();
			break;
		case 2:
			loginDialog = new SsoRecordErrorDialog(activity,
					this);
			loginDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * if target view is garsadex view or is activity window view not capture.
	 * 
	 * <p/>
	 * 
	 * {@link #captureCurrentActivity(View, View, ArrayList, ArrayList, int)}
	 * 
	 * @param activity
	 * @param view
	 * @return whether is capture view
	 */
	private boolean isCapturableView(Activity activity, View view) {
		// One ContextThemeWrapper layer is unwrapped before comparing the view's context with the
		// activity or its base context. The activity's own decor view is excluded because it is
		// drawn as the root.
		if (view == null || !view.isShown() || activity == null) {
			return false;
		}
		Context viewContext = view.getContext();
		if (viewContext instanceof ContextThemeWrapper) {
			viewContext = ((ContextThemeWrapper) viewContext).getBaseContext();
		}
		Context baseActivity = activity.getBaseContext();
		return (activity.equals(viewContext)
				|| baseActivity.equals(viewContext))
				&& view != activity.getWindow().getDecorView();
	}

	/**
	 * draw canvas to bitmap.
	 * 
	 * @param rootView
	 * @param customList
	 * @return
	 */
	private Bitmap drawViewsToBitmap(View rootView,
			ArrayList<View> customList,
			List<WebPageInfo> elementList) {
		// RGB_565 uses two bytes per pixel and no alpha. Web snapshots are placed relative to the
		// root's screen position; for example, a snapshot at (0,300) over a root at (0,75) is
		// drawn at (0,225). Extra windows are drawn afterwards at the canvas origin.
		assert rootView != null;
		try {
			Bitmap bmp = Bitmap.createBitmap(rootView.getWidth(),
					rootView.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			rootView.draw(canvas);
			// draw web
			int[] rootLoc = new int[] { 0, 0 };
			rootView.getLocationOnScreen(rootLoc);
			for (WebPageInfo pageInfo : elementList) {
				Snapshot webSnapshot = pageInfo.getSnapshot();
				if (webSnapshot != null && webSnapshot.bitmap != null) {
					int[] snapshotLoc = webSnapshot.location;
					Bitmap snapshotBmp = webSnapshot.bitmap;
					canvas.drawBitmap(snapshotBmp, snapshotLoc[0]
							- rootLoc[0], snapshotLoc[1] - rootLoc[1], null);
				}
			}

			if (customList != null) {
				for (View customView : customList) {
					customView.draw(canvas);
				}
			}

			return bmp;
		} catch (Exception e) {
			SFLogN.error(TAG, "capture activity fail", e);
			return null;
		}
	}

	/**
	 * Counts WebView hierarchy callbacks against the number requested. The increment and the
	 * completeness check are synchronized so that they do not interleave across threads.
	 */
	private static class WebResultCounter implements
			ValueCallback<String> {
		int totalCount;
		int receivedCount;
		int timeoutMs;
		private long startTimeMs;

		private WebResultCounter(int totalCount,
				int timeoutMs) {
			super();
			this.totalCount = totalCount;
			this.timeoutMs = timeoutMs;
			this.receivedCount = 0;
			startTimeMs = SystemClock.uptimeMillis();
		}

		synchronized private void countReceived() {
			receivedCount++;
		}

		synchronized private boolean isAllReceived() {
			return totalCount == receivedCount;
		}

		private boolean isTimedOut() {
			long interval = SystemClock.uptimeMillis() - startTimeMs;
			return interval > timeoutMs;
		}

		@Override
		public void onReceiveValue(String value) {
			// The log reads receivedCount before incrementing it, so the first callback logs
			// [0/N].
			SFLogN.info(
					TAG,
					String.format(Locale.getDefault(),
							" get html hierarchy over ! [%d/%d] value:%s",
							receivedCount, totalCount, value));
			countReceived();
		}

	}

	/**
	 * forward native capture result to {@link #handler} while the activity is
	 * still in foreground.
	 */
	private class CaptureResultCallback implements CaptureCallback {
		private final int maxImageLength;

		private CaptureResultCallback(int maxImageLength) {
			this.maxImageLength = maxImageLength;
		}

		@Override
		public void onCaptured(Activity activity, WebPageInfo pageInfo) {
			// Results for an activity that is no longer in the foreground are dropped; others come
			// back as message 3 with the same max image length.
			if (activity != foregroundActivity.get()) {
				return;
			}
			handler.obtainMessage(3, 0, maxImageLength, pageInfo).sendToTarget();
		}
	}

	/**
	 * convert sso info to sso array.
	 * 
	 * @param info
	 * @return ssoItem array list
	 */
	private ArrayList<SsoItem> collectItems(
			SsoInfo info) {
		// Flattens the per-page lists in the map's value order. Null info or a null map yields an
		// empty list, and null page lists are skipped.
		if (info == null || info.itemsByPage == null) {
			return new ArrayList<SsoItem>();
		}
		ArrayList<SsoItem> items = new ArrayList<SsoItem>();
		for (ArrayList<SsoItem> itemList : info.itemsByPage
				.values()) {
			if (itemList != null) {
				items.addAll(itemList);
			}
		}
		return items;
	}

	/**
	 * get current page id.
	 * 
	 * @param activity
	 * @return
	 */
	private String getCurrentPageId(Activity activity) {
		// In native mode the custom id from the helper's page node is folded into the page id;
		// other modes pass null.
		String activityId = null;
		if (platformType == 2) {
			activityId = ControlMatcher.getCustomId(nativeHelper.getPageNode(activity));
		}
		activityId = SsoItem.getPageId(activity, activityId);
		return activityId;
	}

	public void postToHandler(Runnable r) {
		handler.post(r);
	}

	/**
	 * Null activities, ones the data provider excludes from playback, and any activity with a
	 * fixed class name in its superclass chain are not tracked.
	 */
	private boolean shouldIgnoreActivity(Activity activity) {
		if (activity == null) {
			return true;
		}
		if (SSOInfoManager.getInstance().getDataProvider()
				.ignoreActivityForPlayback(activity)) {
			return true;
		}
		Class<?> c = activity.getClass();
		while (c != null) {
			if ("org.kymjs.aframe.ui.activity.BaseSplash".equals(c.getName())) {
				return true;
			}
			c = c.getSuperclass();
		}
		return false;
	}
}
