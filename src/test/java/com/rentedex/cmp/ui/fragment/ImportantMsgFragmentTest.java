/*
 * Opens the important-message screen for one greeting against a MeetingTestEnv's server and checks
 * the picture, the text, the link and sharing of the picture. The server is stopped in finally, so
 * it stops even when an assertion fails. NATIVE graphics mode lets Robolectric decode real
 * bitmaps, which the BitmapDrawable check depends on.
 */
package com.rentedex.cmp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.R;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.ui.ImportantMsgActivity;
import com.rentedex.touchgallery.TouchGalleryActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** An important message (a greeting) shown full screen: its picture and text, its link, and sharing its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportantMsgFragmentTest {

    @Test
    public void showsTheGreetingOpensItsLinkAndSharesItsPicture() throws Exception {
        TouchGalleryActivityTest.forgetFileProviderRoots();
        Glide.tearDown(); // Glide keeps an earlier test's application
        MeetingTestEnv env = new MeetingTestEnv();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The extra is a JSON array with one entry naming the message and the greeting to
            // show.
            Intent intent = new Intent(app, ImportantMsgActivity.class).putExtra("important_msg", "[{\"messageId\":\"gr-1\",\"greetingId\":\"g1\"}]");
            Activity page = Robolectric.buildActivity(ImportantMsgActivity.class, intent).setup().get();
            ImageView picture = page.findViewById(R.id.iv_important);
            // The picture loads asynchronously, so until polls until the image view holds a
            // decoded bitmap.
            env.until(() -> picture.getDrawable() instanceof BitmapDrawable);
            WebView text = page.findViewById(R.id.wv_important_text);
            // The text arrives through loadDataWithBaseURL, so the loaded HTML is checked for the
            // greeting's words.
            assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("新年快乐"));

            // Tapping the mask opens the greeting's link as an ACTION_VIEW intent.
            page.findViewById(R.id.mask).performClick();
            Intent link = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse("https://www.example.com/greeting"), link.getData());

            page.findViewById(R.id.tv_important_share).performClick();
            // A one-slot array lets the lambda store the intent it finds, since a lambda can only
            // capture effectively final locals.
            Intent[] chooser = new Intent[1];
            // The chooser is started through the application rather than the activity, so the
            // application's shadow is polled.
            env.until(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
            // The chooser wraps the ACTION_SEND intent, whose stream extra carries the picture.
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
            // The picture is saved as temp.png in external storage, and a non-empty file there
            // shows it was written before sharing.
            File shared = new File(Environment.getExternalStorageDirectory(), "temp.png");
            assertTrue(Files.readAllBytes(shared.toPath()).length > 0);
        } finally {
            env.server.stop();
        }
    }
}
