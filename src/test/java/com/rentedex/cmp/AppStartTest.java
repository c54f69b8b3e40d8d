/*
 * Three Robolectric tests drive the start through real activities. The first resolves the launcher
 * from the manifest, waits for the screen it opens and records that screen. The second agrees on
 * the privacy page and hands results on until sign-in is reached. The third refuses twice and
 * checks the two answers of the question that follows. SignInTestEnv's started, waitFor,
 * clickInDialog and dialogText carry the waiting and dialog steps.
 */
package com.rentedex.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogQueue;
import com.rentedex.cmp.ui.GuideActivity;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.PrivacyProtectionCheckActivity;
import com.rentedex.cmp.ui.SignInTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start as its host does it: Robolectric creates the manifest's Application and
 * launcher activity, and a new install is led to its first screen. Run alone (README), it prints
 * that screen's activity and visible texts and saves its picture as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void aNewInstallIsLedToThePrivacyAgreement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Proves the manifest's own Application class was created and not a default one.
        assertTrue(app instanceof SpeechApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // The launcher class is read from the resolved intent, so the test follows whatever
        // activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();

        // The launcher decides on a thread of its own, then opens the next screen on the main one.
        Intent next = null;
        // Polls for up to 10 s: each 20 ms pass lets the background decision go on, then runs the
        // tasks queued on the main looper so the start reaches the shadow; the loop ends at the
        // first started activity.
        for (long end = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(first).getNextStartedActivity();
        }
        assertNotNull("the launcher opened no screen", next);
        assertEquals(PrivacyProtectionCheckActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the screen gets the same extras the launcher sent.
        Activity screen = Robolectric.buildActivity(PrivacyProtectionCheckActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        visibleTexts(screen.getWindow().getDecorView(), texts);
        // Checks that the agree button's text is actually visible, not only that the activity
        // exists.
        assertTrue(texts.contains(screen.getString(R.string.privacy_agree)));

        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // The decor view has its size from setup's layout pass; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start.png");
        // Creates the folder on a first run; the path is relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    @Test
    public void agreeingIsRememberedAndGoesOnThroughTheGuideToSignIn() throws Exception {
        OrderedDialogQueue.reset(); // an earlier test's greeting page may still hold the queue
        // LoadActivity is kept so it can later be handed the guide's result.
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent page = SignInTestEnv.started(PrivacyProtectionCheckActivity.class);
        PrivacyProtectionCheckActivity screen = Robolectric.buildActivity(PrivacyProtectionCheckActivity.class, page).setup().get();
        // Waits for the WebView to load the agreement, so the click happens on a page that has
        // shown its text.
        SignInTestEnv.waitFor("the agreement's text", () -> "file:///android_asset/privacy.html"
                .equals(shadowOf((WebView) screen.getAppView().getView()).getLastLoadedUrl()));
        screen.findViewById(R.id.agree).performClick();
        // The default is true, so reading false proves the click wrote the flag.
        assertFalse(SpeechApp.getInstance().getSharedPreferences().getBoolean("IS_SHOW_PRIVACY_SYSTEM", true));
        // Hands LoadActivity an OK result for the started guide, as if the guide had finished,
        // which should lead on to sign-in.
        shadowOf(load).receiveResult(SignInTestEnv.started(GuideActivity.class), Activity.RESULT_OK, null);
        SignInTestEnv.started(LoginActivity.class);
    }

    @Test
    public void refusingAsksAgainOrQuits() throws Exception {
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // After the first refusal, the "sure" answer is expected to open the privacy page again,
        // so the next started call asks for it.
        refuse(SignInTestEnv.started(PrivacyProtectionCheckActivity.class));
        SignInTestEnv.clickInDialog(load.getString(R.string.common_privacy_sure));
        refuse(SignInTestEnv.started(PrivacyProtectionCheckActivity.class));
        // The cancel answer is expected to end the app, seen as LoadActivity finishing.
        SignInTestEnv.clickInDialog(load.getString(R.string.common_privacy_cancel));
        SignInTestEnv.waitFor("quitting", load::isFinishing);
    }

    private static void refuse(Intent page) throws Exception {
        ActivityController<PrivacyProtectionCheckActivity> screen = Robolectric.buildActivity(PrivacyProtectionCheckActivity.class, page).setup();
        screen.get().findViewById(R.id.disagree).performClick();
        // The refused page goes through pause, stop and destroy before the test waits for the
        // question.
        screen.pause().stop().destroy();
        SignInTestEnv.waitFor("the question", () -> SignInTestEnv.dialogText().contains(SpeechApp.getInstance().getString(R.string.common_privacy_show)));
    }

    private static void visibleTexts(View view, List<String> texts) {
        // isShown also checks every ancestor, so a hidden subtree is skipped with all its
        // children.
        if (!view.isShown()) {
            return;
        }
        // Empty labels are skipped, so the list holds only text a user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
