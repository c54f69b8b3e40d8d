package com.rentedex.touchgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.ui.main.conversation.MsgEnv;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.activity.ConversationActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import io.rong.subscaleview.SubsamplingScaleImageView;
import officeserver.OfficeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

/** The picture viewer: pages of local and web pictures, the original-picture switch, and the picker's select and send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchGalleryActivityTest {

    /** Forgets the FileProvider's folders, which it keeps from an earlier test's files dir. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A picture file of one colour, where the app keeps pictures. */
    public static File picture(String name, int color, int size) throws Exception {
        forgetFileProviderRoots();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(FilePathUtils.getImageDir(RuntimeEnvironment.getApplication()), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first view in the tree that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main thread until the pager's index-th page (pages come in order here) shows a picture; Glide loads web pictures on its own threads. */
    public static View shownPicture(ViewPager pager, int index) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            View picture = pager.getChildCount() > index ? find(pager.getChildAt(index), v -> v instanceof SubsamplingScaleImageView) : null;
            if (picture != null) {
                return picture;
            }
        }
        return null;
    }

    @Test
    public void pagesThroughLocalAndWebPicturesAndLoadsTheOriginalOnRequest() throws Exception {
        Glide.tearDown(); // Glide keeps an earlier test's application
        OfficeServer server = OfficeServer.start(0, new File("stubs/officeserver/data"));
        try {
            File small = picture("small.png", Color.RED, 40);
            File original = picture("original.png", Color.BLUE, 120);
            String web = "http://127.0.0.1:" + server.getPort() + "/rentedex/rest/commonImage/showImage?id=g1&type=image";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchGalleryActivity.class)
                    .putExtra(TouchGalleryActivity.URLS_KEY, new String[]{small.getPath(), web})
                    .putExtra(TouchGalleryActivity.OPTION_ORIGINAL, true)
                    .putExtra(TouchGalleryActivity.ORIGIN_URLS_KEY, new String[]{original.getPath(), web});
            Activity gallery = Robolectric.buildActivity(TouchGalleryActivity.class, intent).setup().get();
            ViewPager pager = gallery.findViewById(R.id.view_pager);
            TextView counter = gallery.findViewById(R.id.gallery_index_view);
            assertEquals("1/2", counter.getText().toString());
            int shownWidth = ((ImageView) shownPicture(pager, 0)).getDrawable().getIntrinsicWidth();

            String seeOrigin = gallery.getString(R.string.see_origin);
            View button = find(pager, v -> v instanceof TextView && seeOrigin.contentEquals(((TextView) v).getText()));
            button.performClick();
            assertEquals(3 * shownWidth, ((ImageView) shownPicture(pager, 0)).getDrawable().getIntrinsicWidth()); // the original is 3 times as wide
            assertNull(find(pager, v -> v instanceof TextView && seeOrigin.contentEquals(((TextView) v).getText())));

            pager.setCurrentItem(1);
            assertEquals("2/2", counter.getText().toString());
            assertNotNull("the web picture was not shown", shownPicture(pager, 1));
        } finally {
            server.stop();
        }
    }

    /**
     * In demo's chat with Li Si, the picture she sent (from her uploaded copy, her own file being
     * on her phone only) and the one demo picks in the chat's picture picker (a content address)
     * show as their thumbnails; a tap on hers shows it here.
     */
    @Test
    public void aChatsPicturesShowAsThumbnailsAndOpenHere() throws Exception {
        Glide.tearDown();
        MsgEnv env = new MsgEnv();
        ActivityController<ConversationActivity> screen = null;
        try {
            FragmentActivity main = Robolectric.setupActivity(FragmentActivity.class);
            env.connectIm(main);
            Uri hers = Uri.fromFile(picture("lisi.png", Color.GREEN, 60));
            RongIMClient.connect("-1002", null);
            RongIMClient.getInstance().sendMediaMessage(Message.obtain("-1001", Conversation.ConversationType.PRIVATE, ImageMessage.obtain(hers, hers, false)), null, null, null);
            assertTrue(new File(hers.getPath()).delete()); // her phone's file is not on demo's
            RongIMClient.connect("-1001", null);
            RongyunManager.getInstance().startPrivateChat(main, "-1002", "Li Si");
            screen = Robolectric.buildActivity(ConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            Activity chat = screen.get();

            File mine = picture("demo.png", Color.RED, 40);
            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadowOf(chat.getContentResolver()).registerInputStreamSupplier(picked, () -> {
                try {
                    return new FileInputStream(mine);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            chat.findViewById(io.rong.imkit.R.id.rc_plugin_toggle).performClick();
            ((ViewGroup) chat.findViewById(io.rong.imkit.R.id.rc_plugin_layout)).getChildAt(0).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // the album
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("android.intent.extra.RETURN_RESULT", "{\"" + picked + "\":1}"));

            ListView list = chat.findViewById(io.rong.imkit.R.id.rc_list);
            MsgEnv.await(() -> list.getAdapter().getCount() == 2);
            View item = list.getAdapter().getView(0, null, list);
            ImageView herThumbnail = (ImageView) find(item, v -> v instanceof ImageView);
            ImageView myThumbnail = (ImageView) find(list.getAdapter().getView(1, null, list), v -> v instanceof ImageView);
            MsgEnv.await(() -> herThumbnail.getDrawable() != null && myThumbnail.getDrawable() != null);

            list.performItemClick(item, 0, 0);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(TouchGalleryActivity.class.getName(), chat.getPackageManager().resolveActivity(open, 0).activityInfo.name);
            Activity gallery = Robolectric.buildActivity(TouchGalleryActivity.class, open).setup().get();
            assertNotNull("the chat's picture was not shown", shownPicture(gallery.findViewById(R.id.view_pager), 0));
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy(); // its list would load the next test's pictures with this test's Glide
            }
            env.server.stop();
        }
    }

    @Test
    public void thePickerReturnsTheSelectedPathsAndTheOriginals() throws Exception {
        String[] paths = {picture("a.png", Color.RED, 20).getPath(), picture("b.png", Color.GREEN, 20).getPath(), picture("c.png", Color.BLUE, 20).getPath()};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchGalleryActivity.class)
                .putExtra(TouchGalleryActivity.URLS_KEY, paths)
                .putExtra(TouchGalleryActivity.OPTION_FROM, "MultiImageSelectorActivity");
        Activity gallery = Robolectric.buildActivity(TouchGalleryActivity.class, intent).setup().get();
        TextView send = gallery.findViewById(R.id.send);
        assertEquals("发送(3)", send.getText().toString());
        ViewPager pager = gallery.findViewById(R.id.view_pager);

        pager.setCurrentItem(1);
        ((CheckBox) gallery.findViewById(R.id.select_check_cb)).setChecked(false);
        assertEquals("发送(2)", send.getText().toString());
        pager.setCurrentItem(2);
        ((CheckBox) gallery.findViewById(R.id.origin_check_cb)).setChecked(true);
        send.performClick();

        assertTrue(gallery.isFinishing());
        Intent result = shadowOf(gallery).getResultIntent();
        ArrayList<String> chosen = result.getStringArrayListExtra("selcetPath");
        assertEquals(2, chosen.size());
        assertTrue(chosen.containsAll(Arrays.asList(paths[0], paths[2])));
        assertEquals(Arrays.asList(2), result.getIntegerArrayListExtra("selectOriginal"));
    }
}
