/*
 * Shows a photo just taken, overlaid with time, date, weekday, location and user name, and lets
 * the user retake it or use it. initPicture reads the newest PicPathInfo for the picture plugin on
 * a worker thread. It then polls until the photo file is more than a placeholder and loads it with
 * Glide. initContent fills in the time, from the server when dateUrl is set. Location arrives
 * asynchronously after the permission request and fills locationResultJson, which gates the "use"
 * button. Using the photo snapshots rlBack with its overlays, downsamples the snapshot, writes it
 * as a JPEG into a cache directory, and returns its path, the location JSON and the upload URL as
 * the activity result.
 */
package com.rentedex.cmp.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.permission.Rationale;
import com.permission.RationaleListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.object.PicPathInfo;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.plugins.image.CMPTakePicturePlugin;
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;
import com.rentedex.cmp.plugins.location.utile.LocationProvider;
import com.rentedex.cmp.utiles.ZwDeviceUtils;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该页面用于 弹出后选择 重拍,使用照片 并提供 拍摄时间,地址,日期以及用户名称
 */

public class ShowPictureActivity extends CMPBaseActivity implements View.OnClickListener {

    //获取拍照返回图片路径
    public static final String C_sShowPicture_PICPATH = "picpath";

    /**
     * Result extra key for the location JSON string.
     */
    public static final String C_sShowPicture_Location = "picLocation";
    /**
     * Length in milliseconds of the time buckets stored in lastLocate and used by toastLocateError
     * to pick a message.
     */
    int INTERVAL = 10000;
    //重拍
    public static final int CLICK_REPEAT = 0;
    //使用照片
    public static final int CLICK_USEPICTURE = 1;
    //用于接收结果 返回时进行判断
    public static String RESULT_INTENT_KEY = "result_showPicture";
    /**
     * Container whose drawing cache becomes the saved image, so everything drawn inside it (photo
     * and text overlays) ends up in the output.
     */
    private RelativeLayout rlBack;
    private ImageView imgBack;
    private TextView tvRepeat;
    private TextView tvUsePicture;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvLocation;
    private TextView tvUsername;
    private String orgpath;
    private String dateUrl;
    private String uploadPicUrl;
    private String username;
    private String cusLocation;

    private boolean getLocationSucceed;
    /**
     * Stays null until a location succeeds; onClick refuses "use" while it is null.
     */
    private JSONObject locationResultJson;
    /**
     * Output of capture, read back by captureScreen; set to null when writing fails.
     */
    private File compressPic;

    //上次定位时所在的时间段 (以INTERVAL毫秒为单位)
    long lastLocate;

    /**
     * initView must run first because initContent and the Glide load write into the views it looks
     * up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        CMPStatusBarUtiles.setStatusBarTextStyle(getWindow(), false);
        setContentView(R.layout.activity_showpicture);
        initView();
        initPicture();
        checkPermissionAndLocate();
    }

    private void checkPermissionAndLocate() {
        // The rationale is resumed at once, so the system dialog appears without an explanation
        // step. Location starts only on a grant for code 112; a denial shows a settings dialog,
        // and locationResultJson stays null.
        AndPermission.with(this)
                .requestCode(112)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        rationale.resume();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // 权限申请成功回调。
                        if (requestCode == 112) {
                            initLocation();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        AndPermission.defaultSettingDialog(ShowPictureActivity.this)
                                .setContent(getString(R.string.location_permission) +
                                        " " + getString(R.string.permission_message_permission_failed_location))
                                .show();
                    }
                }).start();
    }

    private void initPicture() {
        // Runs off the UI thread because it opens Realm and polls the file system; each view
        // update is posted back with runOnUiThread.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                // Refreshes so the record just written by the picture plugin on another thread is
                // visible here.
                realm.refresh();
                // Takes the last matching record and assumes at least one exists.
                PicPathInfo picPathInfo = realm.where(PicPathInfo.class).equalTo("className", CMPTakePicturePlugin.class.getSimpleName()).findAll().last();
                orgpath = picPathInfo.getFilePath();
                dateUrl = picPathInfo.getServerDateUrl();
                uploadPicUrl = picPathInfo.getUploadPicUrl();
                username = picPathInfo.getUsername();
                cusLocation = picPathInfo.getLocation();
                realm.close();
                runOnUiThread(() -> initContent());
                // The lambda gets the attempt count in it and is called again while it returns
                // false; returning true ends the polling.
                RxJavaKt.intervalUntilSuccess(500, true, ShowPictureActivity.this, null,
                        it -> {
                            // A non-empty "path" extra overrides the stored file path and skips
                            // the placeholder checks.
                            String intentPath = getIntent().getExtras().getString("path");
                            if (intentPath == null || intentPath.isEmpty()) {
                                LogUtils.d(getClass().getName(), orgpath);
                                File orgpathFile = new File(orgpath);
                                if (orgpathFile.exists() && orgpathFile.isFile()) {
                                    // A file under 10 bytes is treated as a placeholder the camera
                                    // has not filled yet. The check is retried up to 20 times on
                                    // Eben devices and 10 on others, after which the newest
                                    // DCIM/Camera photo is used instead.
                                    if (orgpathFile.length() < 10) {//如果读取到的文件其实是一个占位文件,则延时再读取.
                                        //伊笨设备最多重试20次,其它设备10次.
                                        if (it < (ZwDeviceUtils.isEben() ? 20 : 10)) {
                                            return false;
                                        } else {
                                            try {
                                                Pair<Long, String> result = getLatestPhoto(getBaseContext());
                                                // getLatestPhoto returns null when the camera folder
                                                // has no images; reading second then throws, the
                                                // catch logs it, and orgpath keeps its old value.
                                                orgpath = result.second;
                                            } catch (Exception e) {
                                                LogUtils.i("getLatestPhoto", e.toString());
                                            }
                                        }
                                    }
                                } else {
                                    // With no file at the path, the user is told there is no
                                    // picture and polling stops without loading an image.
                                    runOnUiThread(() -> ToastCommonUtil.showToast(SpeechApp.getInstance().getString(R.string.no_pic)));
                                    return true;
                                }
                            } else {
                                orgpath = intentPath;
                            }
                            runOnUiThread(() -> {
                                // A signature set to the current time keeps Glide from serving a
                                // cached image for a path whose file has changed.
                                GlideApp.with(ShowPictureActivity.this).load(orgpath).apply(new RequestOptions().signature(new ObjectKey(System.currentTimeMillis()))).into(imgBack);
                                tvUsername.setText(username);
                            });
                            return true;
                        });
            }
        });

    }

    private void initView() {
        tvRepeat = (TextView) findViewById(R.id.repeat);
        tvUsePicture = (TextView) findViewById(R.id.use);
        tvTime = (TextView) findViewById(R.id.time);
        tvDate = (TextView) findViewById(R.id.date);
        tvLocation = (TextView) findViewById(R.id.location);
        tvUsername = (TextView) findViewById(R.id.username);
        imgBack = (ImageView) findViewById(R.id.img_background);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        tvRepeat.setOnClickListener(this);
        tvUsePicture.setOnClickListener(this);
    }

    private void initContent() {

        // An empty or missing dateUrl uses device time. Otherwise the server's JSON "value" is
        // parsed as yyyy-MM-dd HH:mm:ss, and any parse or request failure also falls back to
        // device time.
        if (dateUrl == null || dateUrl.equals("")) {
            setTimeDate(System.currentTimeMillis());
        } else {
            OkHttpRequestUtil.getAsync(dateUrl, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String time = json.optString("value");
                        setTimeDate(AndroidUtil.getTime(time, "yyyy-MM-dd HH:mm:ss"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.i(ShowPictureActivity.class.getSimpleName(), "server date info serialize fail");
                        setTimeDate(System.currentTimeMillis());
                    }
                }

                @Override
                public void onError(JSONObject json) {
                    setTimeDate(System.currentTimeMillis());
                    LogUtils.i(ShowPictureActivity.class.getSimpleName(), "get server date info fail");
                }
            });
        }
    }

    /**
     * Shows the hour and minute in one view, and the dotted date followed by the weekday name in
     * the other.
     */
    private void setTimeDate(long time) {
        tvTime.setText(AndroidUtil.formatDate(time, "HH:mm", Locale.ENGLISH));
        tvDate.setText(AndroidUtil.formatDate(time, "yyyy.MM.dd", Locale.ENGLISH)+" "+getWeek(new Date(time)));

    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index from 0 to
     * 6; for example Monday is 2, which gives index 1 and "Mon", or "星期一" when the default
     * language is zh.
     */
    public static String getWeek(Date date) {
        String[] weeksCN = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String[] weeksEN = {"Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        String lang = Locale.getDefault().getLanguage();
        return lang.equals("zh")?weeksCN[w]:weeksEN[w];
    }

    /**
     * 获取定位信息
     */
    private void initLocation() {
        // Makes lastLocate non-zero, which onClick reads as "location has been requested", and
        // sets the bucket that toastLocateError compares against.
        lastLocate = System.currentTimeMillis() / INTERVAL;
        AMapLocationUtiles.getLocation(this, new LocationProvider.LocationListener(0, false) {
            @Override
            public void success(JSONObject result) {

                try {
                    locationResultJson = result;
                    final String location = locationResultJson.getString("lbsAddr");
                    final String city = locationResultJson.getString("lbsCity");
                    String province = locationResultJson.getString("lbsProvince");
                    // Strips the province and city names out of the full address, then appends the
                    // city after a dash. For example "ProvinceCityRoad 5" shows as "Road 5-City".
                    // A non-empty cusLocation from the record is shown instead.
                    final String finalLocation = location.replace(province, "").replace(city, "");
                    ShowPictureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLocationSucceed = true;
                            if (!(cusLocation == null || cusLocation.equals(""))) {
                                tvLocation.setText(cusLocation);
                            } else {
                                tvLocation.setText(finalLocation + "-" + city);
                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    toastLocateError();
                }
            }

            @Override
            public void error(JSONObject data) {
                toastLocateError();
            }

            @Override
            public void success(String errorInfo) {

            }

            @Override
            public void error(String msg) {
                // "LocationOff" is ignored silently; any other string error shows the locate-error
                // toast.
                if ("LocationOff".equals(msg)) {
                    return;
                }
                toastLocateError();
            }
        });
    }

    private void toastLocateError() {
        // Buckets are INTERVAL-long. With lastLocate 100 (times 1,000,000 to 1,009,999 ms), an
        // error at 1,012,000 ms lands in bucket 101, which is later, so the weak-signal hint is
        // shown. An error within the same bucket gets the plain locate_error text instead.
        if (System.currentTimeMillis() / INTERVAL > lastLocate) {
            AndroidUtil.toastShort("定位信号弱，请尝试开启GPS，WIFI等以提高定位速度");
        } else {
            AndroidUtil.toastShort(getString(R.string.locate_error));
        }
        lastLocate = System.currentTimeMillis() / INTERVAL;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.repeat:
                clickButtonRepeat();
                break;
            case R.id.use:
                // Until a location arrives, "use" only shows a locating message. lastLocate still
                // 0 means initLocation never ran (permission not granted yet), so permission is
                // requested again.
                if (locationResultJson == null) {
                    ToastCommonUtil.showToast(getString(R.string.cur_locating));
                    if (lastLocate == 0) {
                        checkPermissionAndLocate();
                    }
                    return;
                }
                // Blocks "use" while the photo is still a placeholder of under 10 bytes.
                if (new File(orgpath).length() < 10) {
                    ToastCommonUtil.showToast(getString(R.string.pic_handling));
                    return;
                }
                clickButtonUse();
                break;
        }
    }

    private void clickButtonRepeat() {
        Intent intent = new Intent();
        // The caller reads RESULT_INTENT_KEY to tell a retake from a use; both finish with
        // RESULT_OK.
        intent.putExtra(RESULT_INTENT_KEY, CLICK_REPEAT);
        //传回外部,进行处理
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clickButtonUse() {
        File pic = captureScreen();
        Intent captureIntent = new Intent();
        // When capture fails, the result is still RESULT_OK with CLICK_USEPICTURE, but the
        // picture-path extra is left out.
        if (pic == null) {
            ToastCommonUtil.showToast(SpeechApp.getInstance().getString(R.string.capture_error));
        } else {
            captureIntent.putExtra(C_sShowPicture_PICPATH, pic.getAbsolutePath());
        }
        captureIntent.putExtra(RESULT_INTENT_KEY, CLICK_USEPICTURE);
        captureIntent.putExtra(C_sShowPicture_Location, locationResultJson.toString());
        captureIntent.putExtra("uploadPicUrl", uploadPicUrl);

        setResult(RESULT_OK, captureIntent);
        finish();


    }

    /**
     * 对图片进行抓屏
     */
    private File captureScreen() {
        // Writes to the external data cache when external storage is readable and writable, and
        // otherwise to the internal data cache, which is created if missing.
        if (FileUtils.isExternalStorageReadableAndWritable()) {
            capture(FilePathUtils.getExternalDataCache(this));
        } else {
            File data = FilePathUtils.getDataCache(this);
            if (data != null && !data.exists()) {
                data.mkdir();
            }
            capture(data);
        }
        return compressPic;
    }

    private void capture(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdir();
        }
        // 文件名形如 IMG_20180625_100326.jpg
        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sfd.format(new Date());
        // The file name has one-second resolution, so two captures in the same second reuse and
        // overwrite the same file.
        compressPic = new File(dir.getPath() + File.separator + "IMG_" + date + ".jpg");
        if (!compressPic.exists()) {
            try {
                compressPic.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The buttons are hidden only while the drawing cache is taken so they do not appear in
        // the saved image; they are shown again right after.
        tvUsePicture.setVisibility(View.GONE);
        tvRepeat.setVisibility(View.GONE);
        this.rlBack.setDrawingCacheEnabled(true);
        // Copied to an RGB_565 bitmap before the cache is destroyed, since destroyDrawingCache
        // frees the cached bitmap.
        Bitmap bitmap = rlBack.getDrawingCache(true).copy(Bitmap.Config.RGB_565, false);
        rlBack.destroyDrawingCache();
        tvUsePicture.setVisibility(View.VISIBLE);
        tvRepeat.setVisibility(View.VISIBLE);



        //下面是压缩图片大小的算法


        // 第一步: 压缩图片

        // 计算根据图片尺寸到200k的比例
        float scale = (float) Math.sqrt((bitmap.getByteCount() / 200.0f / 1024.0f) / 2.0f);

        // 查找小于scale且其两倍大于scale的2的幂, 作为采样率
        BitmapFactory.Options abOptions = new BitmapFactory.Options();
        // Picks the power of two strictly below scale whose double is strictly above it; for 3.18,
        // i=1 matches and the sample size becomes 2. When nothing matches, such as scale 4 exactly
        // or below 1, the integer part of scale is used, and a value of 1 or less means no
        // subsampling.
        for (int i = 0; i < 10; i++) {
            if ((Math.pow(2, i) < scale) && ((Math.pow(2, i) * 2) > scale)) {
                scale = (float) Math.pow(2, i);
                break;
            }
        }
        abOptions.inSampleSize = (int) scale;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The snapshot is encoded to JPEG at full quality and decoded again, because inSampleSize
        // only takes effect while decoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, abOptions);

        // 第二步: 写入文件

        try {
            FileOutputStream fos = new FileOutputStream(compressPic);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Null tells clickButtonUse that capture failed.
            compressPic = null;
        } catch (IOException e) {
            e.printStackTrace();
            compressPic = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected String getScreenShotPageTitle() {
        // Page title supplied to the base activity for its screenshot handling.
        return getResources().getString(R.string.take_picture);
    }

    /**
     * 获取手机中最新的一张图片
     *
     * @param context 当前的context
     * @return 图片修改时间和图片路径, 没有图片时为null
     */
    public static Pair<Long, String> getLatestPhoto(Context context) {

        // Find the last picture
        String[] CAMERA_IMAGE_BUCKET_NAME = {Environment.getExternalStorageDirectory().toString()
                + "/DCIM/Camera"};
        // MediaStore's BUCKET_ID for a folder is the hash of its lowercased path, so this selects
        // only images in DCIM/Camera.
        String CAMERA_IMAGE_BUCKET_ID = String.valueOf(CAMERA_IMAGE_BUCKET_NAME[0].toLowerCase().hashCode());
        final String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
        final String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
        final String[] selectionArgs = {CAMERA_IMAGE_BUCKET_ID};
        final Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        final int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        final int dataModifiedColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

        Pair<Long, String> result = null;

        if (cursor.moveToFirst()) {
            result = new Pair<>(cursor.getLong(dataModifiedColumnIndex), cursor.getString(dataColumnIndex));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }
}
