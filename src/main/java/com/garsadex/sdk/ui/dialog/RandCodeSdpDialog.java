/*
 * Shows a full-screen dialog with a verification-code image that the user answers on a
 * GarsadexRandCodeLayout, and reports the outcome through a Callback. The constructor inflates the
 * layout, reads resources, finds views, wires listeners and shows the first image bytes. A
 * decor-view layout listener sizes the image container for portrait or landscape and keeps that
 * size on later passes. Refresh asks the SDK auth object for new image bytes, and the answer comes
 * back on onRegetRandCode, which is posted to the main thread. Cancel, error and success all go
 * through the shared callback, and cancel or refresh are refused while the layout reports it is
 * checking.
 */
package com.garsadex.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.R;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.ui.util.DisplayUtils;
import com.garsadex.sdk.ui.util.RoundedDrawable;
import com.garsadex.sdk.ui.util.RoundedDrawableFactory;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.randcodeui.view.GarsadexRandCodeLayout;
import com.garsadex.sdk.utils.SFLogN;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RandCodeSdpDialog extends Dialog implements SFRegetRandCodeListener {
    private final String logTag = "RandCodeSdpDialog";
    /**
     * Error code passed to Callback.onFinished when the user presses back; errorCode below is used
     * for every failure routed through showError.
     */
    private final int cancelCode = 755003081;
    private final int errorCode = 755003082;
    private final float maxPortraitWidth = 326;
    private final float maxLandscapeHeight = 230;
    /**
     * Width-to-height ratio of the image container, 326 / 230 ≈ 1.417, used to derive one side
     * from the other in both orientations.
     */
    private final float aspectRatio = 1.4173913f; // maxPortraitWidth / maxLandscapeHeight
    private Window window = null;
    private Context context = null;
    /**
     * Time of the last accepted show() call, in milliseconds, used for the 500 ms debounce.
     */
    private long lastShowTime = 0;
    private GarsadexRandCodeLayout randCodeLayout = null;
    private DisplayMetrics displayMetrics = null;
    private byte[] imageBytes = null;

    /**
     * Container holding the code image; its layout params are rewritten by layoutPortrait and
     * layoutLandscape.
     */
    private View randFlayout;
    // 验证码加载失败显示布局
    private View randcodeErrorView = null;

    // 返回按钮
    private View backView = null;

    // 刷新按钮
    private ImageView refreshButton = null;

    // 校验动画Frame
    private ProgressBar checkCodeProgress = null;

    //校验FrameLayout window
    private FrameLayout checkCodeLayout = null;

    // 校验失败
    private LinearLayout checkCodeFail = null;
    // 监听回调
    private RandCodeSdpDialog.Callback callback = null;

    private ProgressBar colorProgress = null;
    private Resources resources = null;
    /**
     * Pixel sizes computed on the first layout pass for each orientation; -1 means not computed
     * yet.
     */
    private int landscapeHeight = -1;
    private int portraitWidth = -1;

    /**
     * The context must be an Activity, because initDisplay casts it to read the display metrics.
     * requestFeature has to run before setContentView, since Android rejects window features once
     * content is set. initDisplay must run before findViews, because findViews reads resources to
     * tint the progress bar.
     */
    public RandCodeSdpDialog(Context context, int layoutId, byte[] bitmap) {
        super(context);
        window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(layoutId);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.context = context;

        imageBytes = bitmap;
        initDisplay();
        findViews();
        bindListeners();
        showImage(imageBytes);

    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        randCodeLayout.setRandCodeListener(randCodeListener);
    }

    /**
     * checkCodeProgress and colorProgress are looked up by the same id, so the tint applied
     * through colorProgress is applied to the checking spinner.
     */
    private void findViews() {
        randCodeLayout = (GarsadexRandCodeLayout) findViewById(R.id.iv_graphCode);
        randcodeErrorView = findViewById(R.id.randcode_imgError);
        refreshButton = (ImageView) findViewById(R.id.fresh_randcode);
        checkCodeLayout = (FrameLayout) findViewById(R.id.check_code_fl);
        checkCodeProgress = (ProgressBar) findViewById(R.id.check_code_progress);
        checkCodeFail = (LinearLayout) findViewById(R.id.check_code_fail);//验证图片识别失败提示
        backView = findViewById(R.id.back);
        colorProgress = (ProgressBar) findViewById(R.id.check_code_progress);
        randFlayout = findViewById(R.id.rand_flayout);
        colorProgress.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color.randcode_progress), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Passes this dialog as the listener, so the result arrives later through onRegetRandCode.
     */
    public void requestNewRandCode() {
        if (randCodeLayout == null) {
            SFLogN.warn2(logTag, "refresh fail", "RandCodeLayout is invalid");
            return;
        }
        SFUemSDK.getInstance().getSFAuth().regetRandCode(this);
    }

    @Override
    public void onRegetRandCode(boolean success, final byte[] imageData, int retryTimesLeft) {
        // The callback may arrive off the UI thread, so all view changes are posted to the main
        // handler.
        GarsadexCore.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    SFLogN.error2(logTag, "onRegetRandCode failed", "may be network is not ok");
                    // A failed refresh does not show an inline error: showError dismisses the
                    // whole dialog with errorCode.
                    showError(resources.getString(R.string.rand_code_refresh_fali_message));
                } else {
                    // refresh success
                    showImage(imageData);
                }
                // Hides the checking overlay that onRefreshClicked turned on, whether the refresh
                // succeeded or failed.
                updateCheckState(false, false);
            }
        });
    }

    @Override
    public void show() {
        long time = System.currentTimeMillis();
        // A second show() within 500 ms of the last accepted one is ignored and does not update
        // lastShowTime.
        if ((time - lastShowTime) > 500) {//500ms 防抖动
            lastShowTime = time;
            super.show();
        }
    }

    private void initDisplay() {
        displayMetrics = new DisplayMetrics();
        resources = context.getResources();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (window != null) {
            // Orientation is decided from the decor view's own size on every layout change: width
            // greater than height counts as landscape, and equal sides count as portrait.
            window.getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    int wWidth = view.getWidth();
                    int wHeight = view.getHeight();
                    if (wWidth > wHeight) {
                        layoutLandscape(wHeight);
                    } else {
                        // portrait
                        layoutPortrait(wWidth);
                    }
                }
            });
        }
    }

    /**
     * Passing (false, false) hides the overlay. Any other pair shows it, with the spinner visible
     * only when checking and the failure hint visible only when error is set.
     */
    public void updateCheckState(boolean checking, boolean error) {
        if (checkCodeLayout != null) {
            if (!checking && !error) {
                checkCodeLayout.setVisibility(View.GONE);
            } else {
                checkCodeLayout.setVisibility(View.VISIBLE);
                if (checkCodeProgress == null || !checking) {
                    checkCodeProgress.setVisibility(View.GONE);
                } else {
                    checkCodeProgress.setVisibility(View.VISIBLE);
                }

                if (checkCodeFail == null || !error) {
                    checkCodeFail.setVisibility(View.GONE);
                } else {
                    checkCodeFail.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The first call computes portraitWidth from where the container sits in the window. Later
     * calls only re-apply that width, and only when the measured width differs, so the layout
     * passes that setLayoutParams triggers settle instead of resizing again.
     */
    private void layoutPortrait(int screenWidth) {
        if (randFlayout == null) {
            return;
        }
        int width = randFlayout.getWidth();
        int height = randFlayout.getHeight();
        if (portraitWidth != -1) {
            if (portraitWidth != width) {
                SFLogN.info(logTag, "mRandCodeLayout adapter width:" + portraitWidth);
                ViewGroup.LayoutParams params = randFlayout.getLayoutParams();
                params.width = portraitWidth;
                params.height = (int) (((float) params.width) / aspectRatio);
                randFlayout.setLayoutParams(params);

                if(checkCodeLayout != null){
                    ViewGroup.LayoutParams checkCodeParams = checkCodeLayout.getLayoutParams();
                    // The check overlay height is 20% of the container height. For example, a 1020
                    // px width gives about 143 px.
                    checkCodeParams.height = (int)((float) params.width / aspectRatio * 0.2);
                    checkCodeLayout.setLayoutParams(checkCodeParams);
                }
            }

            return;
        }

        SFLogN.info(logTag, "mRandCodeLayout portrait:" + width + "/" + height + ", screenWidth:"
            + screenWidth);
        int[] location = new int[2];
        randFlayout.getLocationInWindow(location);
        SFLogN.info(logTag, "mRandCodeLayout portrait location:" + location[0] + "/" + location[1]);
        // adapter format factor to screen size
        if (location[0] <= 0) {
            portraitWidth = screenWidth - DisplayUtils.dpToPx(10) * 2;
        } else {
            int realWidth = screenWidth - location[0];
            int originWidth = DisplayUtils.dpToPx(maxPortraitWidth);
            // When the container starts further right, its width is capped at 326 dp or at the
            // space left to the right edge, whichever is smaller.
            if (originWidth > realWidth) {
                // square image not fill in one screen
                portraitWidth = realWidth;
            } else {
                portraitWidth = originWidth;
            }
        }
        SFLogN.info(logTag, "mRandCodeLayout adapter portraitWidth:" + portraitWidth);
        ViewGroup.LayoutParams params = randFlayout.getLayoutParams();
        params.width = portraitWidth;
        params.height = (int) ((float) params.width / aspectRatio);
        randFlayout.setLayoutParams(params);

        if(checkCodeLayout != null){
            ViewGroup.LayoutParams checkCodeParams = checkCodeLayout.getLayoutParams();
            checkCodeParams.height = (int)((float) params.width / aspectRatio * 0.2);
            checkCodeLayout.setLayoutParams(checkCodeParams);
        }

        SFLogN.info(logTag, "mRandCodeLayout width/height:" + params.width + "/"
            + params.height);

    }

    /**
     * Refresh is refused while an answer is being checked. Otherwise the spinner shows until
     * onRegetRandCode clears it.
     */
    public void onRefreshClicked() {
        if (randCodeLayout != null && randCodeLayout.isChecking()) {
            SFLogN.warn2(logTag, "hanlderFreshCode fail", "is running checkRandcode");
            return;
        }
        updateCheckState(true, false);
        requestNewRandCode();
    }

    /**
     * Like refresh, closing is refused while a check runs, so back presses and errors during a
     * check leave the dialog open and send no callback.
     */
    private void dismissWithResult(int errcode, String errmsg) {
        if (randCodeLayout != null && randCodeLayout.isChecking()) {
            SFLogN.warn2(logTag, "handlerBack fail", "is running checkRandcode");
            return;
        }

        if (isShowing()) {
            dismiss();
        }
        if (callback != null) {
            callback.onFinished(errcode, errmsg);
        }
    }

    /**
     * Empty or null data returns before any view is touched, so the previous image stays on
     * screen.
     */
    public void showImage(byte[] data) {
        if (data == null || data.length == 0) {
            SFLogN.warn2(logTag, "RandCodeImage will show error UI", "imageBytes is invalid");
            return;
        }

        InputStream inputStream = new ByteArrayInputStream(data);
        RoundedDrawable drawable = RoundedDrawableFactory.create(resources, inputStream);
        // round conner
        drawable.setCornerRadius(50);
        if (randCodeLayout == null) {
            SFLogN.warn2(logTag, "RandCodeImage will show error UI", "RandCodeLayout is invalid");
            return;
        }

        // Resets the answer layout, hides the error view, records when this image was set in the
        // view tag, and re-enables input for the new image.
        randCodeLayout.reset();
        randcodeErrorView.setVisibility(View.GONE);
        randCodeLayout.setVisibility(View.VISIBLE);
        randCodeLayout.setBackground(drawable);
        randCodeLayout.setTag(System.currentTimeMillis());
        randCodeLayout.setInputLocked(false);// enable input

    }

    /**
     * Mirror of layoutPortrait, but it fixes the height and derives the width as height × 1.417.
     * It is computed once and then only re-applied when the measured height drifts.
     */
    private void layoutLandscape(int screenHeight) {
        if (randFlayout == null) {
            return;
        }
        int width = randFlayout.getWidth();
        int height = randFlayout.getHeight();
        if (landscapeHeight != -1) {
            if (landscapeHeight != height) {
                SFLogN.info(logTag, "mRandCodeLayout adapter height:" + landscapeHeight);
                ViewGroup.LayoutParams params = randFlayout.getLayoutParams();
                params.height = landscapeHeight;
                params.width = (int) (((float) params.height) * aspectRatio);
                randFlayout.setLayoutParams(params);

                if(checkCodeLayout != null){
                    ViewGroup.LayoutParams checkCodeParams = checkCodeLayout.getLayoutParams();
                    checkCodeParams.height = (int)((float) landscapeHeight * 0.2);
                    checkCodeLayout.setLayoutParams(checkCodeParams);
                }
            }
            return;
        }

        SFLogN.info(logTag, "mRandCodeLayout landscape:" + width + "/" + height
            + ", screenHeight:" + screenHeight);
        // adapter format factor to screen size
        int[] location = new int[2];
        randFlayout.getLocationInWindow(location);
        SFLogN
            .info(logTag, "mRandCodeLayout landscape location:" + location[0] + "/" + location[1]);
        // Available height is measured from the container's top in the window down to the bottom
        // of the screen.
        int realHeight = screenHeight - location[1];
        int originHeight = DisplayUtils.dpToPx(maxLandscapeHeight);
        // If 230 dp does not fit, the container takes the available height minus 10 dp. For
        // example, with 980 px available and dpToPx(10) = 30, the height is 950, the width is
        // (int)(950 × 1.4173913) = 1346 and the overlay is 190.
        if (originHeight >= realHeight) {
            landscapeHeight = realHeight - DisplayUtils.dpToPx(10);
        } else {
            landscapeHeight = originHeight;
        }

        SFLogN.info(logTag, "mRandCodeLayout landscape mLandscapeHeight:" + landscapeHeight);

        ViewGroup.LayoutParams params = randFlayout.getLayoutParams();
        params.height = landscapeHeight;
        params.width = (int) (((float) params.height) * aspectRatio);
        randFlayout.setLayoutParams(params);

        if(checkCodeLayout != null){
            ViewGroup.LayoutParams checkCodeParams = checkCodeLayout.getLayoutParams();
            checkCodeParams.height = (int)((float) landscapeHeight * 0.2);
            checkCodeLayout.setLayoutParams(checkCodeParams);
        }

        SFLogN.info(logTag, "mRandCodeLayout width/height:" + params.width + "/"
            + params.height);
    }

    /*
     * 设置监听回调
     */
    public void setCallback(RandCodeSdpDialog.Callback callback) {
        this.callback = callback;
    }

    /**
     * onFinished carries cancelCode or errorCode with a message. onAuthenticated carries the token
     * forwarded from the answer layout.
     */
    public interface Callback {
        void onFinished(int errorCode, String errorMessage);

        void onAuthenticated(String token, SFAuthType authType);
    }

    /**
     * Every error shown by the dialog ends it: the message is logged and then passed to the
     * callback with errorCode.
     */
    public void showError(String errorMsg) {
        SFLogN.info(logTag, "showError:" + errorMsg);
        dismissWithResult(errorCode, errorMsg);
    }

    /**
     * One listener serves both the back view and the refresh button, dispatching on the clicked
     * view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.back) {
                dismissWithResult(cancelCode,
                    resources.getString(R.string.rand_code_cancel_message));

            } else if (id == R.id.fresh_randcode) {
                onRefreshClicked();

            }
        }
    };

    /**
     * On a successful answer, the checking overlay is shown with its spinner before the token and
     * auth type are handed to the callback. The dialog itself is not dismissed here.
     */
    private GarsadexRandCodeLayout.RandCodeListener randCodeListener = new GarsadexRandCodeLayout.RandCodeListener() {
        @Override
        public void onAuthenticated(String token, SFAuthType authType) {
            updateCheckState(true, false);

            if (callback != null) {
                callback.onAuthenticated(token, authType);
            }
        }
    };
}
