/*
 * Shows a popup toast at the bottom of the screen saying that a network address and port were
 * blocked. It uses either an inflated layout or a view tree built in code, depending on the flags
 * the security SDK reports. The constructor's steps must run in order: hook a layout listener on
 * the activity's decor view, work out the SDK type, build the views (which create the popup
 * window), then wire the dismiss and fade listeners that use that window. show() fades the popup
 * in and arms a timer. When the timer fires, or the user taps cancel or share, a half-second
 * fade-out runs, and its end dismisses the window and calls the optional DismissListener.
 */
package com.garsadex.sdk.netruletoast.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.netruletoast.SFSdkAppShareLogs;
import com.garsadex.sdk.netruletoast.bean.NetForbidInfo;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sso.io.IoUtils;
import com.garsadex.sdk.ui.display.DensityUtils;
import com.garsadex.sdk.utils.SFLogN;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PopupToast {

    private static final String TAG = "PopupToast";

    private String sdkType;
    private View rootView;
    private LinearLayout contentLayout;
    private ToastPopupWindow popupWindow;
    /**
     * Time in milliseconds between show() and the start of the automatic fade-out.
     */
    private int displayDuration = 4000;
    private NetForbidInfo forbidInfo;
    /**
     * Created lazily in show(), then cancelled and cleared on dismiss, so a later show() gets a
     * fresh one.
     */
    private Timer timer = null;
    private ObjectAnimator hideAnimator = null;
    private ObjectAnimator showAnimator = null;
    private LinearLayout shareLogLayout;
    private DismissListener dismissListener = null;
    /**
     * Kept together with the listener below so the listener can be detached on dismiss and
     * attached again in show().
     */
    private View decorView = null;
    private View.OnLayoutChangeListener layoutChangeListener = null;
    /**
     * Parsed with Color.parseColor only by the code-built layout; the inflated layout does not
     * read it.
     */
    private String backgroundColor = "#1E232B";
    /**
     * The context must be an Activity: adjustWidthOnLayout casts it to reach the window's decor
     * view, and the share click casts it again.
     */
    public PopupToast(Context context, NetForbidInfo forbidInfo) {
        sdkType = "type_unknow";
        this.forbidInfo = forbidInfo;

        // Registered before initView, so the listener's null check on contentLayout covers any
        // layout pass that runs before the views exist.
        adjustWidthOnLayout(context);
        detectSdkType();
        initView(context);
        // Must follow initView, because these listeners refer to popupWindow and rootView, which
        // initView assigns.
        initListeners();
    }

    private void initListeners() {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 取消关闭定时器
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Detaching on every close means the decor view keeps no reference to this toast
                // afterwards; show() attaches the listener again.
                if (decorView != null) {
                    decorView.removeOnLayoutChangeListener(layoutChangeListener);
                }

                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        // Both fades animate the alpha of the whole root view over 500 ms; showAnimator starts
        // right after the window is shown.
        hideAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f);
        showAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);

        hideAnimator.setDuration(500);
        showAnimator.setDuration(500);

        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }
        });

    }

    /**
     * Falls back to "type_unknow" when the factory has no SDK instance; otherwise a set bit 0x8000
     * in its flags selects "type_inject", and a clear bit selects "type_sdk".
     */
    private void detectSdkType() {
        SFSecuritySDK sfSecuritySDK = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        if (sfSecuritySDK == null) {
            sdkType = "type_unknow";
            return;
        }

        int flags = sfSecuritySDK.getFlags();
        if ((flags & 0x8000) != 0) {
            SFLogN.info(TAG, "it's jnject");
            sdkType = "type_inject";
        } else {
            sdkType = "type_sdk";
        }
    }

    /**
     * Caps the content at 532 dp while the window is wider, and lets it fill the width when the
     * window is narrower. At density 3, 532 dp is 1596 px: a 1080 px decor view gets MATCH_PARENT,
     * and a 2400 px one gets 1596 px. Each branch changes the params and calls
     * popupWindow.update() only when the current width differs from its target, so layout passes
     * without a size change do nothing.
     */
    private void adjustWidthOnLayout(Context context) {
        decorView = ((Activity)context).getWindow().getDecorView();
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = v.getWidth();
                if(contentLayout != null){
                    ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                    if(width <= DensityUtils.dpToPx(532)){
                        if(params.width == DensityUtils.dpToPx(532)) {
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            contentLayout.setLayoutParams(params);
                            if (popupWindow != null) {
                                popupWindow.update();
                            }
                        }
                    }else{
                        if(params.width != DensityUtils.dpToPx(532)) {
                            params.width = DensityUtils.dpToPx(532);
                            contentLayout.setLayoutParams(params);
                            if (popupWindow != null) {
                                popupWindow.update();
                            }
                        }
                    }
                }

            }
        };
        decorView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Only "type_sdk" gets the inflated layout; both "type_inject" and "type_unknow" get the view
     * tree built in code.
     */
    private void initView(Context context) {
        if(sdkType == "type_sdk"){
            initSdkView(context);
        }else{
            initInjectView(context);
        }
    }

    public void show(){
        // The share entry is hidden only when the SDK type is unknown and no share log manager
        // exists. The inflated layout never sets shareLogLayout, which is why the null check is
        // needed.
        if((TextUtils.equals(sdkType, "type_unknow")) && (SFSdkAppShareLogs.getInstance().getSdkShareLogManager() == null)){
            if(shareLogLayout != null) {
                shareLogLayout.setVisibility(View.GONE);
            }
        }

        // Removing before adding means that the constructor's registration or an earlier show()
        // never leaves the listener attached twice.
        decorView.removeOnLayoutChangeListener(layoutChangeListener);
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        // Places the popup at the bottom of the screen, lifted 10 dp from the edge.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM , 0, DensityUtils.dpToPx(10));
        showAnimator.start();

        if(timer == null){
            timer = new Timer();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own background thread, so the fade-out is posted
                // through SandboxManager's main handler rather than started here.
                SandboxManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SFLogN.info(TAG, "popup dismiss");

                        // Skipping an animator that is already running stops the timer from
                        // restarting a fade the user already began.
                        if (null != hideAnimator && !hideAnimator.isRunning()) {
                            hideAnimator.start();
                        }
                    }
                });
            }
        };
        SFLogN.info(TAG, "toast show");
        // One-shot: the task fires a single time after displayDuration, 4000 ms by default.
        timer.schedule(task, displayDuration);
    }

    /**
     * Inflates the toast layout, caps its content at the same 532 dp the layout listener enforces,
     * and passes the blocked address to the text view as "address:port".
     */
    private void initSdkView(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        View toastLayoutView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        LimitNewLineTextView toastTextView = (LimitNewLineTextView)toastLayoutView.findViewById(R.id.toast_message);
        RelativeLayout cancelLayout = (RelativeLayout)toastLayoutView.findViewById(R.id.toast_cancel_layout);
        contentLayout = (LinearLayout)toastLayoutView.findViewById(R.id.content_layout);

        int height = DensityUtils.dpToPx(58);

        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        if(dm.widthPixels > DensityUtils.dpToPx(532)){
            params.width = DensityUtils.dpToPx(532);
        }else{

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentLayout.setLayoutParams(params);

        toastTextView.setToastType("type_sdk");
        if(forbidInfo != null) {
            String address = forbidInfo.getForbidAddress() + ":" + forbidInfo.getForbidPort();
            toastTextView.setForbidAddress(address);
        }

        rootView = toastLayoutView;
        // WRAP_CONTENT in both directions makes the window take the content's measured size, so
        // width changes on contentLayout reach it after update().
        popupWindow = new ToastPopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only starts the fade; the window is dismissed when the fade ends.
                if (null != hideAnimator && !hideAnimator.isRunning()) {
                   hideAnimator.start();
                }

                SFLogN.info(TAG, "cancel popup");
            }
        });
    }

    /**
     * Builds in code a centred row holding a rounded, 90% opaque panel with three weighted
     * columns: a cancel icon, the message and a share-log entry.
     */
    private void initInjectView(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        LinearLayout rootLL = new LinearLayout(context);

        LinearLayout.LayoutParams rootLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLL.setLayoutParams(rootLLParams);
        rootLL.setOrientation(LinearLayout.HORIZONTAL);
        rootLL.setGravity(Gravity.CENTER);

        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams llParams;
        int height = DensityUtils.dpToPx(58);
        // Uses the same 532 dp cap as the inflated layout. The height is fixed at 58 dp, and the
        // 10 dp side margins keep the panel off the screen edges when it fills the width.
        if(dm.widthPixels > DensityUtils.dpToPx(532)){
            int width =DensityUtils.dpToPx(532);
            llParams = new LinearLayout.LayoutParams(width, height);
        }else{
            llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }

        llParams.rightMargin = DensityUtils.dpToPx(10);
        llParams.leftMargin = DensityUtils.dpToPx(10);
        contentLayout.setLayoutParams(llParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(4));
        drawable.setColor(Color.parseColor(backgroundColor));
        // 255 × 0.9 is 229.5, which the cast truncates to 229.
        drawable.setAlpha((int)(255 * 0.9));
        contentLayout.setBackground(drawable);

        LinearLayout leftLayout = new LinearLayout(context);
        // Zero widths with weights 1, 5 and 2 split the row into eighths: one for cancel, five for
        // the message and two for share.
        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        leftLayout.setLayoutParams(leftLayoutParams);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.LEFT);

        ImageView cancelImageView = new ImageView(context);
        LinearLayout.LayoutParams cancelImageViewParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(18),DensityUtils.dpToPx(18));
        cancelImageViewParams.setMargins(DensityUtils.dpToPx(8),DensityUtils.dpToPx(8), 0,0);
        cancelImageView.setLayoutParams(cancelImageViewParams);
        // loadAssetImage can return null, and in that case the icon shows no image.
        cancelImageView.setImageBitmap(loadAssetImage(context, "toast_cancel3x.png"));

        RelativeLayout middleLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams middleLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5f);
        middleLayout.setLayoutParams(middleLayoutParams);

        LimitNewLineTextView limitNewLineTextView = new LimitNewLineTextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        limitNewLineTextView.setLayoutParams(textParams);

        limitNewLineTextView.setToastType("type_inject");
        if(forbidInfo != null){
            String address = forbidInfo.getForbidAddress() + ":" + forbidInfo.getForbidPort();
            limitNewLineTextView.setForbidAddress(address);
        }

        shareLogLayout = new LinearLayout(context);

        LinearLayout.LayoutParams shareLogLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
        shareLogLayout.setLayoutParams(shareLogLayoutParams);
        shareLogLayout.setOrientation(LinearLayout.HORIZONTAL);
        shareLogLayout.setGravity(Gravity.CENTER);

        TextView shareTextView = new TextView(context);
        LinearLayout.LayoutParams shareTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shareTextParams.leftMargin = DensityUtils.dpToPx(10);
        shareTextView.setLayoutParams(shareTextParams);
        shareTextView.setTextColor(Color.WHITE);
        shareTextView.setGravity(Gravity.CENTER);
        shareTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtils.spToPx(14));
        // The label is set as a literal Chinese string meaning "share logs", so it is not looked
        // up from resources.
        shareTextView.setText("分享日志");

        ImageView shareImageView = new ImageView(context);
        LinearLayout.LayoutParams shareImageViewParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(16),DensityUtils.dpToPx(16));
        shareImageView.setLayoutParams(shareImageViewParams);
        shareImageView.setImageBitmap(loadAssetImage(context, "toast_share_log3x.png"));

        shareLogLayout.addView(shareTextView);
        shareLogLayout.addView(shareImageView);

        middleLayout.addView(limitNewLineTextView);

        leftLayout.addView(cancelImageView);

        contentLayout.addView(leftLayout);
        contentLayout.addView(middleLayout);
        contentLayout.addView(shareLogLayout);

        rootLL.addView(contentLayout);

        rootView = rootLL;

        popupWindow = new ToastPopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != hideAnimator && !hideAnimator.isRunning()) {
                    hideAnimator.start();
                }

                SFLogN.info(TAG, "cancel popup");
            }
        });

        shareLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade starts before the share call, so the toast closes while sharing opens;
                // the Activity cast relies on the context the constructor was given.
                if (null != hideAnimator && !hideAnimator.isRunning()) {
                    hideAnimator.start();
                }

                SFLogN.info(TAG, "sharelog popup");
                SFSdkAppShareLogs.getInstance().shareFile((Activity) context);
            }
        });
    }

    /**
     * Returns null when the asset cannot be opened (the failure is logged) or when BitmapFactory
     * cannot decode it; the finally block closes the stream on both paths.
     */
    public Bitmap loadAssetImage(Context context, String fileName){
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        Bitmap image = null;
        try {
            inputStream = assetManager.open(fileName);
            image = BitmapFactory.decodeStream(inputStream);

            inputStream.close();
        }catch (IOException e) {
            SFLogN.warn2(TAG, "getImageFromAssetsFile is fail", "open error:"+fileName, e);
        }finally {
            IoUtils.closeQuietly(inputStream);
        }

        return image;

    }

    /**
     * Replaces any earlier listener, and passing null stops notifications; it is called from the
     * popup's dismiss callback after the timer and layout listener are released.
     */
    public void setDismissListener(DismissListener listener){
        this.dismissListener = listener;
    }


    /**
     * Called once the popup window has closed, whichever path closed it.
     */
    public interface DismissListener {
        void onDismiss();
    }

}
