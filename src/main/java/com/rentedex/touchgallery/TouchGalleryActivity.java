/*
 * Shows a swipeable viewer over a list of image or video paths passed in the launching Intent, and
 * can also act as a picker preview that returns the items the user chose. onCreate reads the
 * extras and gives the ViewPager an adapter that builds one RelativeLayout per page and passes it
 * to downloadAndLoadImage. Addresses starting with "http" are taken from the download record or
 * fetched through Glide and copied to a local file, while other paths are opened directly.
 * loadImage then builds an animated GIF view, a video thumbnail with a play button, or a zoomable
 * tiled view, and may add a button that swaps in the original image. The page listener, the two
 * check boxes and the send button all share the selection and original-image index sets, and the
 * send button returns them as the activity result.
 */
package com.rentedex.touchgallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FileProviderUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.ImageTypeUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.downloadManagement.DownLoadManager;
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager;
import com.rentedex.cmp.lib_swipeclose.OriginalContextInterface;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.touchgallery.util.MediaUtil;

import io.rong.imkit.utilities.KitStorageUtils;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.subscaleview.ImageSource;
import io.rong.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 图片查看器
 */
public class TouchGalleryActivity extends CMPBaseActivity {

    /**
     * Intent extra keys read in onCreate. The OPTION_ and SHOW_OPTION flags decide what the bottom
     * bar and the long-press dialog offer.
     */
    public static final String NET_URLS_KEY = "netUrls";
    public static final String URLS_KEY = "urls";
    public static final String ORIGIN_URLS_KEY = "originUrls";
    public static final String NAMES_KEY = "originNames";
    public static final String INDEX_KEY = "showIndex";
    public static final String SHOW_ORIGINAL = "isOriginal";
    public static final String OPTION_SHARE = "showShare";
    public static final String SHOW_OPTION = "showOptions";
    public static final String OPTION_SAVE = "showSave";
    public static final String OPTION_SAVE_RECORD = "saveRecord";
    public static final String OPTION_CONFIRM = "showConfirm";
    public static final String OPTION_PRINT = "showPrint";
    public static final String OPTION_ORIGINAL = "showOriginal";
    public static final String OPTION_FROM = "from";
    /**
     * These arrays are read by page position. imageURLs sets the page count, and an entry can be
     * overwritten with its original address when the see-original button is tapped. When netURLs
     * is given, setClickListener reads it at the same index as imageURLs.
     */
    private String[] imageURLs;//图片地址
    private String[] originURLs;//原图地址
    private String[] netURLs;//网络图片地址
    private String[] imageNames;//图片名字
    private ViewPager mViewPager;
    /**
     * selectedIndex holds the page positions returned on send, and onCreate fills it with every
     * position. originIndex holds the positions whose original image was asked for.
     */
    private HashSet<Integer> selectedIndex = new HashSet<Integer>();
    private HashSet<Integer> originIndex = new HashSet<Integer>();
    private CheckBox selectCb;
    private CheckBox originCb;
    private TextView selectText;
    private TextView send;
    private TextView originText;
    private String from;
    /**
     * Looked up by page index written as a string. A value of "unDownload" lets that page's
     * download auto-save even when it is not the current page.
     */
    private HashMap<String, String> lastModifyMap = new HashMap<>();
    private boolean showShare;
    private boolean showSave;
    private boolean saveRecord;
    private boolean showOptions;
    private boolean showPrint;
    private boolean showConfirm;
    private boolean showOriginal;


    @Override
    protected String getScreenShotPageTitle() {
        return "图片查看";
    }

    @Override
    public void showSessionInvalidAlert(CMPDialogEntity dialogEntity) {

    }


    /**
     * Gives one page per entry of imageURLs. Each page is a new RelativeLayout that fills in
     * asynchronously. That layout is also the key object, so isViewFromObject compares by
     * identity.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageURLs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The origin box is otherwise updated only from onPageSelected, so it is set here when
            // page 0 is built and hidden if that entry is a video.
            if (position == 0) {
                originCbShow(!MediaUtil.isVideoBySuffix(imageURLs[position]));
            }
            String url = imageURLs[position];
            if (url == null) {
                throw new NullPointerException("file path must not be null");
            } else if (!url.contains("://")) {
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }
                url = ContentResolver.SCHEME_FILE + ":///" + url;
            }
            RelativeLayout layout = new RelativeLayout(TouchGalleryActivity.this);
            // isFirst is true, so a failure here replaces the page with the fail view through
            // showError. The callback result is not needed for the first load.
            downloadAndLoadImage(url, layout, position, true, new CMPResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(CMPErrorCode error) {

                }
            });
            // The page is attached before loading finishes. loadImage or showError later replaces
            // its children.
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMPStatusBarUtiles.setStatusBarTextStyle(getWindow(), true);
        setContentView(R.layout.activity_touch_gallery_main);
        mViewPager = findViewById(R.id.view_pager);
        final TextView textView = findViewById(R.id.gallery_index_view);
        Intent intent = getIntent();
        imageURLs = intent.getStringArrayExtra(URLS_KEY);
        // A chat's picture (the IM kit's picture action): its uploaded copy, else its file.
        if (imageURLs == null && intent.getParcelableExtra("message") != null) {
            ImageMessage image = (ImageMessage) ((Message) intent.getParcelableExtra("message")).getContent();
            imageURLs = new String[]{String.valueOf(image.getRemoteUri() != null ? image.getRemoteUri() : image.getLocalUri())};
        }
        imageNames = intent.getStringArrayExtra(NAMES_KEY);
        // When true, every position starts in originIndex.
        final boolean origin = intent.getBooleanExtra(SHOW_ORIGINAL, false);
        if (intent.hasExtra(NET_URLS_KEY)) {
            netURLs = intent.getStringArrayExtra(NET_URLS_KEY);
        }
        // With no address list the activity closes at once. The rest of onCreate is skipped, so no
        // views or listeners are set up.
        if (imageURLs == null) {
            finish();
            Toast.makeText(this, "图片地址为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The counter is 1-based and hidden for a single image. For example, index 2 with 5 images
        // shows "3/5".
        final int index = intent.getIntExtra(INDEX_KEY, 0);
        if (imageURLs.length <= 1) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText((index + 1) + "/" + imageURLs.length);
        }
        mViewPager.setAdapter(new SamplePagerAdapter());
        // A negative index is clamped to the first page.
        mViewPager.setCurrentItem(index < 0 ? 0 : index);
        // The listener is added after setCurrentItem, so the initial page selection does not reach
        // it. The initial check-box states come from the code further down.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                String str = (position + 1) + "/" + imageURLs.length;
                // setChecked can fire the check-box listeners, but they add or remove this same
                // current position with the same value, so the sets stay consistent.
                textView.setText(str);
                changeRecordToSave(position);
                selectCb.setChecked(selectedIndex.contains(position));
                originCb.setChecked(originIndex.contains(position));
                originCbShow(!MediaUtil.isVideoBySuffix(imageURLs[position]));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Print, share and the options dialog default to on. Save, confirm, original and
        // save-record default to off.
        showSave = intent.getBooleanExtra(OPTION_SAVE, false);
        showConfirm = intent.getBooleanExtra(OPTION_CONFIRM, false);
        showOriginal = intent.getBooleanExtra(OPTION_ORIGINAL, false);
        showPrint = intent.getBooleanExtra(OPTION_PRINT, true);
        showShare = intent.getBooleanExtra(OPTION_SHARE, true);
        showOptions = intent.getBooleanExtra(SHOW_OPTION, true);
        saveRecord = intent.getBooleanExtra(OPTION_SAVE_RECORD, false);
        from = intent.getStringExtra(OPTION_FROM);
        // Only the picker caller keeps the toolbars. Every other caller gets a full-screen view
        // with both toolbars hidden.
        if (!"MultiImageSelectorActivity".equals(from)) {
            setFullScreen(true);
            CMPStatusBarUtiles.setStatusBarTextStyle(getWindow(), true);
            findViewById(R.id.toolbar_top).setVisibility(View.GONE);
            findViewById(R.id.toolbar_bottom).setVisibility(View.GONE);
        } else {
            CMPStatusBarUtiles.psetStatusBarBackgroundColor(getWindow(), getResources().getColor(R.color.rc_picsel_grid_mask_pressed), false);
        }
        // Only read when showOriginal is set. loadImage indexes it with the same page position as
        // imageURLs.
        if (showOriginal) {
            originURLs = intent.getStringArrayExtra(ORIGIN_URLS_KEY);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paths come from the current imageURLs entries, so a page switched to its
                // original returns the original address. Their order follows HashSet iteration,
                // not page order. "selectOriginal" carries page positions, not paths.
                Intent intent = new Intent();
                ArrayList<String> list = new ArrayList<String>();
                for (int i : selectedIndex) {
                    list.add(imageURLs[i]);
                }
                ArrayList<Integer> originList = new ArrayList<Integer>(originIndex);
                intent.putStringArrayListExtra("selcetPath", list);
                intent.putIntegerArrayListExtra("selectOriginal", originList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Every page starts selected, so the send button first shows the full count.
        for (int i = 0; i < imageURLs.length; i++) {
            selectedIndex.add(i);
        }
        selectCb = findViewById(R.id.select_check_cb);
        selectText = findViewById(R.id.select_check_text);
        send = findViewById(R.id.send);
        send.setEnabled(true);
        send.setText("发送(" + selectedIndex.size() + ")");
        // Toggles the current page in selectedIndex. The send button is disabled, and its count
        // removed, once nothing is selected.
        selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIndex.add(mViewPager.getCurrentItem());
                } else {
                    selectedIndex.remove(mViewPager.getCurrentItem());
                }
                if (selectedIndex.size() > 0) {
                    send.setEnabled(true);
                    send.setText("发送(" + selectedIndex.size() + ")");
                } else {
                    send.setText("发送");
                    send.setEnabled(false);
                }
            }
        });
        originCb = findViewById(R.id.origin_check_cb);
        originText = findViewById(R.id.origin_check_text);
        // Every position is marked for original. The box is checked once because all positions
        // share that state, and this happens before its listener is attached below.
        if (origin) {
            for (int i = 0; i < imageURLs.length; i++) {
                originIndex.add(i);
                if (i == 0) {
                    originCb.setChecked(true);
                }
            }
        }
        originCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    originIndex.add(mViewPager.getCurrentItem());
                } else {
                    originIndex.remove(mViewPager.getCurrentItem());
                }
            }
        });
        // Callers other than the picker hide the select, send and original controls. INVISIBLE
        // keeps their layout space.
        fromShow(!"MultiImageSelectorActivity".equals(from));
    }

    private void fromShow(boolean need) {
        if (need) {
            originCbShow(false);
            send.setVisibility(View.INVISIBLE);
            selectCb.setVisibility(View.INVISIBLE);
            selectText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passing true shows the original controls only for the picker caller. Passing false hides
     * them for any caller.
     */
    private void originCbShow(boolean need) {
        if (need) {
            if ("MultiImageSelectorActivity".equals(from)) {
                originText.setVisibility(View.VISIBLE);
                originCb.setVisibility(View.VISIBLE);
            }
        } else {
            originText.setVisibility(View.INVISIBLE);
            originCb.setVisibility(View.INVISIBLE);
        }
    }

    private void changeRecordToSave(int index) {
    }

    /**
     * Chooses a renderer from the detected type. Any exception thrown inside, including a failed
     * decode, ends in showError. That shows failView only when isFirst is true.
     */
    private void loadImage(File file, ViewGroup viewGroup, String type, View failView, int index, boolean isFirst) {
        RequestOptions options = new RequestOptions().error(R.drawable.load_fail);
        try {
            // GIFs go to a plain ImageView through Glide so that they animate.
            if (type != null && type.toLowerCase().equals("gif")) {
                viewGroup.removeAllViews();
                final ImageView imageView = new ImageView(this);
                viewGroup.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(this).load(file).apply(options).into(imageView);
                setClickListener(viewGroup, imageView, file.getAbsolutePath(), index);
            } else if (type != null && MediaUtil.isVideoBySuffix(file.getAbsolutePath())) {
                // The thumbnail cache file is named after the video's base name, so "/x/clip.mp4"
                // gives "clip". A path whose last dot comes before its last slash, or that has no
                // dot, throws here and ends in showError.
                String name = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1, file.getAbsolutePath().lastIndexOf("."));
                String thumbPath = KitStorageUtils.getImageSavePath(this) + File.separator + name;
                final File thumbFile = new File(thumbPath);
                // The thumbnail is made only once and reused on later views. If no frame can be
                // taken, the path becomes empty.
                if (!thumbFile.exists()) {
                    Bitmap bitmap = null;
                    // On Q targets the first frame is read through a file descriptor from the
                    // content resolver. Older targets use ThumbnailUtils.
                    if (KitStorageUtils.isBuildAndTargetForQ(getApplicationContext())) {
                        try {
                            FileDescriptor fileDescriptor = getApplicationContext().getContentResolver().openFileDescriptor(Uri.fromFile(file), "r").getFileDescriptor();
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(fileDescriptor);
                            bitmap = retriever.getFrameAtTime(0);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "instantiateItem Q is error");

                        }
                    } else {
                        bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                    if (bitmap != null) {
                        thumbPath = FileUtils.convertBitmap2File(bitmap, KitStorageUtils.getImageSavePath(this), name).toString();
                    } else {
                        thumbPath = "";
                    }

                }
                final View videoView = LayoutInflater.from(viewGroup.getContext()).inflate(io.rong.imkit.R.layout.rc_picsel_preview, viewGroup, false);
                SubsamplingScaleImageView imageView = videoView.findViewById(io.rong.imkit.R.id.rc_photoView);
                ImageButton videoButton = videoView.findViewById(io.rong.imkit.R.id.rc_play_video);
                imageView.setImage(ImageSource.uri(thumbPath));
                videoButton.setVisibility(View.VISIBLE);
                final String finalPath = file.getAbsolutePath();
                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The play button opens the video in an external viewer. The MIME type is
                        // taken from the file suffix.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = MediaUtil.getVideoTypeBySuffix(finalPath);
                        // From N onward a FileProvider uri with read permission is passed, Q
                        // targets included.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The FileProvider authority is the package name followed by the IM
                            // kit's authority string.
                            Uri uriForFile = FileProvider.getUriForFile(v.getContext(), v.getContext().getPackageName() + videoView.getContext().getResources().getString(io.rong.imkit.R.string.rc_authorities_fileprovider), new File(finalPath));
                            if (KitStorageUtils.isBuildAndTargetForQ(getApplicationContext())) {
                                intent.setDataAndType(uriForFile, type);
                            } else {
                                intent.setDataAndType(uriForFile, type);
                            }
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent.setDataAndType(Uri.parse(finalPath), type);
                        }
                        startActivity(intent);
                    }
                });
                viewGroup.removeAllViews();
                viewGroup.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The tap and long-press listeners go on the thumbnail view, not on the play
                // button.
                setClickListener(viewGroup, imageView, file.getAbsolutePath(), index);
            } else {
                // The full decode only checks that the file is a readable bitmap; a null result is
                // turned into an exception. The bitmap is freed straight away because
                // SubsamplingScaleImageView does its own decoding.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    throw new Exception();
                }
                bitmap.recycle();
                viewGroup.removeAllViews();
                final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(this);
                // Zoom runs from 0.1x to 5x, and the image starts fitted inside the page.
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                imageView.setMaxScale(5.0f);
                imageView.setMinScale(0.1f);
                viewGroup.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageSource source = ImageSource.uri(FileProviderUtil.getUriForFile(getBaseContext(), file));
                // Tiling is turned off for bmp, so the whole image is decoded at once.
                if ("bmp".equals(type)) {
                    source.tilingDisabled();
                }
                imageView.setImage(source);
                setClickListener(viewGroup, imageView, file.getAbsolutePath(), index);
            }
            // The button is offered only when this page has a distinct original. After the
            // original loads, imageURLs[index] equals originURLs[index], so a reload does not add
            // the button again.
            if (showOriginal && !TextUtils.isEmpty(originURLs[index]) && !originURLs[index].equals(imageURLs[index])) {
                final TextView textView = new TextView(getBaseContext());
                textView.setGravity(Gravity.CENTER);
                textView.setText(getResources().getString(R.string.see_origin));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(getResources().getColor(android.R.color.white));
                textView.setPadding(DisplayUtil.dip2px(10), DisplayUtil.dip2px(6), DisplayUtil.dip2px(10), DisplayUtil.dip2px(6));
                textView.setBackground(getResources().getDrawable(R.drawable.round4_bg_grey));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.bottomMargin = DisplayUtil.dip2px(36);
                textView.setLayoutParams(params);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imageURLs is updated before the download. This lets the
                        // original-versus-current check in downloadAndLoadImage see equal strings,
                        // so the current page's original auto-saves. On error the old address is
                        // restored and the original is cleared, which keeps the button from coming
                        // back.
                        final String originPath = originURLs[index];
                        final String originalUrl = imageURLs[index];
                        imageURLs[index] = originPath;
                        // isFirst is false, so a failure removes only the loading view and this
                        // button and leaves the current image visible.
                        downloadAndLoadImage(originPath, viewGroup, index, false, new CMPResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(CMPErrorCode error) {
                                originURLs[index] = null;
                                imageURLs[index] = originalUrl;
                            }
                        });
                    }
                });
                // Added after the image view so that it is drawn on top.
                viewGroup.addView(textView);
            }
        } catch (Exception e) {
            showError(isFirst, viewGroup, failView);
        }
    }

    /**
     * A tap closes the viewer except in the picker. A long press opens the options dialog, but
     * only when showOptions is set.
     */
    private void setClickListener(final ViewGroup viewGroup, View touchGalleryImageView, final String path, final int index) {
        if (!"MultiImageSelectorActivity".equals(from)) {
            touchGalleryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (!showOptions) {
            return;
        }
        touchGalleryImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // PictureLongClickUtil is resolved by name at runtime
                try {
                    // The dialog helper is looked up by class name at run time. Its parameter list
                    // must match these ten types exactly.
                    Class<?> aClass = Class.forName("com.rentedex.cmp.ui.main.utile.PictureLongClickUtil");
                    Method functionHelpMethod = aClass.getDeclaredMethod("showPictureLongClickDialog", Activity.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, String.class, String.class, OriginalContextInterface.class);
                    // The three boolean slots after showConfirm are fixed to true, true and
                    // showPrint. The local file path goes first, followed by the network address,
                    // which falls back to imageURLs when no netURLs were passed.
                    Object result = functionHelpMethod.invoke(null, TouchGalleryActivity.this, showShare, showSave, showConfirm, true, true, showPrint, path, netURLs == null ? imageURLs[index] : netURLs[index], TouchGalleryActivity.this);
                    return (boolean) result;
                } catch (Exception e) {
                    // A missing class or method, or a null result, lands here. The long press then
                    // returns false and is not consumed.
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Each call inflates new loading and fail views, both centred in the page. The callback
     * reports the outcome to the see-original button.
     */
    private void downloadAndLoadImage(String url, final ViewGroup viewGroup, final int index, final boolean isFirst, final CMPResultCallback<Boolean> resultCallback) {
        final View loadingView = getLayoutInflater().inflate(R.layout.layout_loading, null);
        final View failView = getLayoutInflater().inflate(R.layout.layout_load_fail, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        failView.setLayoutParams(params);
        final RequestOptions options = new RequestOptions().error(R.drawable.load_fail);
        // Any address starting with "http", including https, is downloaded. Anything else is
        // treated as a local file.
        if (url.startsWith("http")) {
            String tempURL = url;
            // If the rewritten address cannot be produced, the original address is used instead.
            if (UrlInterceptParserUtil.shouldRepalceLoadUrl(url)) {
                try {
                    tempURL = UrlInterceptParserUtil.ReplaceLoadUrl(url);
                } catch (Exception e) {
                    tempURL = url;
                }
            }
            final String finalPath = tempURL;
            final DownLoadManager.ActionInfo actionInfo = new DownLoadManager.ActionInfo();
            DownLoadManager.ActionInfo.ActionExtBean ext = new DownLoadManager.ActionInfo.ActionExtBean();
            boolean isShowOriginal = false;
            // Auto-save is on only when there is no origin list or this page's address equals its
            // original, and also the page is the current one or is marked "unDownload".
            // Neighbouring pages that the ViewPager pre-builds therefore do not auto-save.
            if (originURLs == null || (originURLs.length == imageURLs.length && StringUtils.isEquals(imageURLs[index], originURLs[index]))) {
                if (mViewPager.getCurrentItem() == index || "unDownload".equals(lastModifyMap.get("" + index))) {
                    isShowOriginal = true;
                }
            }
            // The record is keyed by the possibly rewritten address, so the same file is found
            // again on later views.
            ext.fileId = finalPath;
            ext.origin = finalPath;
            ext.lastModified = "";
            ext.setAutoSave(isShowOriginal);
            actionInfo.extData = ext;
            final String localPath = DownloadedFileInfoManager.getDownloadedFile(actionInfo);
            // An earlier download is shown without network access. loadImage handles its own
            // failures, so the callback is told success once the file is found.
            if (!StringUtils.isEmpty(localPath)) {
                File file = new File(AndroidKt.removeFileScheme(localPath));
                loadImage(file, viewGroup, ImageTypeUtil.getTrueType(file, ""), failView, index, isFirst);
                resultCallback.onSuccess(null);
                return;
            }
            // The loading view stays until loadImage or showError removes it.
            viewGroup.addView(loadingView);
            // Glide saves the raw bytes to its cache file without decoding them.
            Glide.with(this).downloadOnly().load(finalPath).apply(options).into(new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    showError(isFirst, viewGroup, failView);
                    resultCallback.onError(null);

                }

                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    // A file that does not decode as a bitmap is treated as a failed download.
                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                    if (bitmap == null) {
                        onLoadFailed(null);
                        return;
                    }
                    bitmap.recycle();
                    String fileName = "";
                    if (imageNames != null && imageNames.length > index) {
                        fileName = imageNames[index];
                    }
                    String chqType = ImageTypeUtil.getTrueType(resource, fileName);
                    actionInfo.setGroupKey(FeatureSupportControl.getFileSelectKey());
                    actionInfo.path = finalPath;
                    if (StringUtils.isEmpty(fileName)) {
                        String tempname = finalPath.substring(finalPath.lastIndexOf("/") + 1);
                        if (tempname.contains("?")) {
                            tempname = tempname.substring(0, tempname.indexOf("?"));
                        }
                        fileName = tempname;
                    }
                    // The extension is forced to the detected type. With type "jpg", "pic.png"
                    // becomes "pic.jpg" and "pic" becomes "pic.jpg". A name starting with a dot,
                    // such as ".a", keeps it and becomes ".a.jpg".
                    if (!fileName.toLowerCase().endsWith("." + chqType)) {
                        int index = fileName.lastIndexOf(".");
                        if (index > 0) {
                            fileName = fileName.substring(0, index);
                        }
                        fileName = fileName + "." + chqType;
                    }
                    actionInfo.setFilename(fileName);
                    File dest;
                    // The new file-select mode saves into the app's image directory. Otherwise the
                    // file goes to the external cache. In both cases special characters are
                    // replaced in the name.
                    if (FeatureSupportControl.isFileSelectTypeNew()) {
                        dest = new File(FilePathUtils.getImageDir(TouchGalleryActivity.this), AndroidKt.replaceSpecialCharacters(fileName));
                    } else {
                        dest = new File(getExternalCacheDir(), AndroidKt.replaceSpecialCharacters(fileName));
                    }
                    dest = DownloadedFileInfoManager.getSuitableFile(dest);
                    actionInfo.setFrom(from);
                    if ((FeatureSupportControl.isFileSelectTypeNew() && saveRecord) || !resource.getAbsolutePath().equals(chqType)) {
                        // After the copy, the page shows the copy instead of Glide's cache file,
                        // and its timestamp is recorded in the download extension data.
                        FileUtils.copyFile(resource.getAbsolutePath(), dest.getAbsolutePath());
                        ext.lastModified = "" + dest.lastModified();
                        resource = dest;
                    }
                    loadImage(resource, viewGroup, chqType, failView, index, isFirst);
                    resultCallback.onSuccess(null);
                }
            });
        } else {
            // Any file scheme is stripped first. Clearing the page removes any earlier content
            // before the local file is rendered.
            try {
                File file = new File(AndroidKt.removeFileScheme(url));
                viewGroup.removeAllViews();
                loadImage(file, viewGroup, ImageTypeUtil.getTrueType(file, ""), failView, index, isFirst);
                resultCallback.onSuccess(null);
            } catch (Exception e) {
                showError(isFirst, viewGroup, failView);
                resultCallback.onError(null);
            }
        }
    }

    /**
     * For a first load the page becomes the fail view, and tapping it closes the viewer. For a
     * later load only the non-image children are removed, which keeps the image the user already
     * sees.
     */
    private void showError(boolean isFirst, ViewGroup viewGroup, View failView) {
        if (isFirst) {
            viewGroup.removeAllViews();
            viewGroup.addView(failView);
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // SubsamplingScaleImageView is not an ImageView, so both types are checked. The index
            // steps back after each removal so the next child is not skipped. For example, [image,
            // button, loading] ends up as [image].
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (!(viewGroup.getChildAt(i) instanceof ImageView) && !(viewGroup.getChildAt(i) instanceof SubsamplingScaleImageView)) {
                    viewGroup.removeViewAt(i);
                    i--;
                }
            }
        }
    }
}
