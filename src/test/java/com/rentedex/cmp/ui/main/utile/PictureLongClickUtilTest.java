/*
 * Tests the long-press menu of a picture, both in TouchGalleryActivity and on a main-screen web
 * page. Each test signs in through MeetingTestEnv with one stored app, builds a picture file,
 * long-presses it, and reads or taps menu rows by their text. Outcomes are read from toasts,
 * started intents and the job names that the PrintManager shadow records. The after-step stores an
 * empty app list, turns print support off and stops the server, so the next test starts without
 * them.
 */
package com.rentedex.cmp.ui.main.utile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentedex.cmp.R;
import com.rentedex.cmp.downloadManagement.pm.MeetingTestEnv;
import com.rentedex.cmp.lib_print.CMPPrintManager;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.view.OptionDialog;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.MainScreenEnv;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.touchgallery.TouchGalleryActivity;
import com.rentedex.touchgallery.TouchGalleryActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The long-press menu of a picture in the viewer or on a page: save, share (with its panel's print), collect, print, and a QR code read from the picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureLongClickUtilTest.Printer.class)
public class PictureLongClickUtilTest {
    /**
     * The network address given to the viewer next to the local file. The share chooser's text
     * must equal it.
     */
    private static final String NET_URL = "http://oa.test/qr.png";
    private MeetingTestEnv env;
    private Activity gallery;

    /** The system's print service: keeps the job names. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static, so the shadow instance and the tests read one list. It is cleared in signIn
         * before each test.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            return null;
        }
    }

    @Before
    public void signIn() throws Exception {
        Printer.jobs.clear();
        env = new MeetingTestEnv(); // a server of V8.0 or later, where collecting and scanning are offered
        // Stores a one-app list (appId 3, appKey doc) and reloads it into ServerAppInfoManager.
        // stop() stores an empty list back and reloads again.
        LocalDataUtile.saveDataForKey(ServerAppInfoManager.KEY, "[{\"appId\":\"3\",\"appKey\":\"doc\"}]", true, true, true);
        ServerAppInfoManager.initAppInfo();
    }

    @After
    public void stop() {
        LocalDataUtile.saveDataForKey(ServerAppInfoManager.KEY, "[]", true, true, true);
        ServerAppInfoManager.initAppInfo();
        CMPPrintManager.setSupportTag(false);
        env.server.stop();
    }

    private File qrPicture() throws Exception {
        TouchGalleryActivityTest.forgetFileProviderRoots();
        BitMatrix matrix = new QRCodeWriter().encode("https://oa.test/qr", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // BitMatrix.get takes x then y, matching setPixel's order. Set bits become black
                // pixels and the rest white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(FilePathUtils.getImageDir(RuntimeEnvironment.getApplication()), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the picture in the viewer as a page does and long-presses it; answers the menu's options. */
    private List<String> longPress(File picture, boolean share) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchGalleryActivity.class)
                .putExtra(TouchGalleryActivity.URLS_KEY, new String[]{picture.getPath()})
                .putExtra(TouchGalleryActivity.NET_URLS_KEY, new String[]{NET_URL})
                .putExtra(TouchGalleryActivity.OPTION_SAVE, true)
                .putExtra(TouchGalleryActivity.OPTION_SHARE, share);
        // The field keeps the latest viewer, so choose and the tests can read its strings and
        // started intents.
        gallery = Robolectric.buildActivity(TouchGalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(com.rentedex.touchgallery.R.id.view_pager);
        // performLongClick returns true only when a listener handled the press. The menu it opens
        // is then the latest dialog.
        assertTrue(TouchGalleryActivityTest.shownPicture(pager, 0).performLongClick());
        List<String> options = new ArrayList<>();
        // Each child of option_list is read as a TextView. The list keeps the on-screen order,
        // which the first test compares exactly.
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.option_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            options.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return options;
    }

    /**
     * Opens a new viewer and menu each time, taps the row whose text is the given string resource,
     * then calls env.pump before the caller checks the outcome.
     */
    private void choose(File picture, boolean share, int option) throws Exception {
        longPress(picture, share);
        pick(gallery.getString(option));
        env.pump();
    }

    /** Taps the option of the latest menu that reads text. */
    private static void pick(String text) {
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.option_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no row had exactly that text.
        fail("no option " + text);
    }

    @Test
    public void savesSharesCollectsAndSendsOnTheCodeInThePicture() throws Exception {
        File qr = qrPicture();
        // With share on, four rows are expected in this order: share, collect, save, scan. Print
        // is absent here because print support is still off.
        assertEquals(Arrays.asList(gallery(R.string.ssdk_oks_share), gallery(R.string.share_collect), gallery(R.string.save),
                gallery(R.string.scan_pic_qr_code)), longPress(qr, true));

        choose(qr, true, R.string.save);
        assertEquals(gallery.getString(R.string.save_picture_success), toast());

        choose(qr, true, R.string.ssdk_oks_share);
        // Choosing share opens a second menu. Picking its share row leads to the system chooser.
        pick(gallery.getString(R.string.ssdk_oks_share)); // the share panel: sharing beside its print item
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT. Its text is the network URL, not the
        // file path.
        assertEquals(NET_URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        choose(qr, true, R.string.share_collect);
        assertEquals("收藏服务不可用", toast()); // the share stand-in refuses collecting

        choose(qr, true, R.string.scan_pic_qr_code);
        Intent scan = shadowOf(gallery).getNextStartedActivity();
        // The scanner intent carries the text encoded by qrPicture and a type extra of 1025.
        assertEquals("com.rentedex.cmp.qr_code_scan.new.hms", scan.getAction());
        assertEquals("https://oa.test/qr", scan.getStringExtra("SCAN_RESULT"));
        assertEquals(1025, scan.getIntExtra("type", 0));
    }

    @Test
    public void printsThePictureWhenTheServerTurnsPrintingOn() throws Exception {
        File picture = TouchGalleryActivityTest.picture("photo.png", Color.GREEN, 50);
        // With print support off the print row is absent. After setSupportTag(true), choose must
        // find it, or pick fails the test.
        assertTrue(!longPress(picture, false).contains(gallery.getString(R.string.m3_print)));

        CMPPrintManager.setSupportTag(true);
        choose(picture, false, R.string.m3_print);
        // Exactly one job is recorded, named after the picture's file name.
        assertEquals(Arrays.asList("photo.png"), Printer.jobs);
    }

    /** A picture on a page: long press, share, and the share panel's print item prints the picture. */
    @Test
    public void printsAPagesPictureFromTheSharePanel() throws Exception {
        MainScreenEnv main = new MainScreenEnv();
        try {
            main.open(MainActivity.class);
            FragmentWeb page = (FragmentWeb) main.page();
            MainScreenEnv.url(page);
            File picture = TouchGalleryActivityTest.picture("page.png", Color.BLUE, 50);
            WebView view = (WebView) page.getAppView().getView();
            // Makes the WebView's hit test report an image at the picture's file URL, so the
            // page's long-press listener treats the press as on that picture.
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "file://" + picture.getPath()));
            assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view)); // the page's long-press listener
            MainScreenEnv.await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog && ShadowDialog.getLatestDialog().isShowing());
            // Labels come from the application's resources because no viewer is opened in this
            // test.
            pick(gallery(R.string.ssdk_oks_share));
            pick(gallery(R.string.m3_print));
            assertEquals(Arrays.asList("page.png"), Printer.jobs);
        } finally {
            // Stops the main-screen environment. The MeetingTestEnv server is still stopped by
            // stop() after the test.
            main.stop();
        }
    }

    /** The latest toast's text, also of the app's toasts with a view of their own. */
    public static String toast() {
        // Prefers the tv_toast text of a toast that has its own view. Without a toast, a view or
        // that TextView, it falls back to ShadowToast's plain text.
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads from the application's resources, so it also works before any viewer is built, as in
     * the first test's expected list.
     */
    private static String gallery(int text) {
        return RuntimeEnvironment.getApplication().getString(text);
    }
}
