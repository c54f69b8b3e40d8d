/*
 * Runs one pick per launch: onCreate starts the camera or a content picker chosen by EXTRA_MODE,
 * and onActivityResult turns the answer into a result shaped for that mode and finishes. The
 * camera writes straight into a file under dir(), whose path photo keeps across recreation; picked
 * documents are copied by copyPicked, which names them through nameOf. Camera answers carry
 * "path", album answers a "select_result" list and file answers a "data" JSON list.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.google.gson.Gson;
import com.rentedex.cmp.common.utils.FileProviderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows no screen: hands the picking of invoice files to Android's camera, album or file picker,
 * copies what was picked into the app's cache, and answers as the card bag screens read it (see
 * CardSelectUtil).
 */
public class CardbagSelectFileActivity extends Activity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_MAX = "max";
    public static final int MODE_CAMERA = 1;
    public static final int MODE_ALBUM = 2;
    public static final int MODE_FILE = 3;
    private static final int REQUEST_PICK = 1;

    /**
     * The camera's output file; it is null in album and file modes.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance (e.g. after rotation or process death while the picker was open)
        // does not start a second picker; it only gets photo back so the camera answer can still
        // be reported.
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
            return;
        }
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_FILE);
        Intent pick;
        if (mode == MODE_CAMERA) {
            // The millisecond timestamp keeps successive photos from overwriting each other.
            photo = new File(dir(), "photo_" + System.currentTimeMillis() + ".jpg");
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pick.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getUriForFile(this, photo));
            // Without the write grant the camera app could not store into the FileProvider uri.
            pick.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType(mode == MODE_ALBUM ? "image/*" : "*/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // When several documents are picked they come back in ClipData rather than getData,
            // which is why copyPicked reads ClipData first.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_FILE);
        Intent result = new Intent();
        // A cancelled or failed pick sets RESULT_CANCELED with no data, whatever the mode.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
        } else if (mode == MODE_CAMERA) {
            result.putExtra("path", photo.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            // With no EXTRA_MAX extra there is no limit.
            ArrayList<String> paths = copyPicked(data, getIntent().getIntExtra(EXTRA_MAX, Integer.MAX_VALUE));
            if (mode == MODE_ALBUM) {
                result.putStringArrayListExtra("select_result", paths);
            } else {
                List<Map<String, String>> files = new ArrayList<>();
                for (String path : paths) {
                    Map<String, String> file = new HashMap<>();
                    file.put("type", "1");
                    file.put("filePath", path);
                    files.add(file);
                }
                result.putExtra("data", new Gson().toJson(files));
            }
            // If no copy succeeded the caller gets RESULT_CANCELED, though result still carries an
            // empty list or "[]".
            setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        }
        finish();
    }

    /** Copies the picked documents (at most max) into the cache, under their own names. */
    private ArrayList<String> copyPicked(Intent data, int max) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // max counts successful copies only: with max 3 and five uris where the first fails,
            // the second, third and fourth are copied.
            if (paths.size() >= max) {
                break;
            }
            // Each copy gets its own nanoTime folder, so two picks with the same name don't
            // overwrite each other; getName strips any path from the reported name so the file
            // stays inside that folder.
            File target = new File(new File(dir(), String.valueOf(System.nanoTime())), new File(nameOf(uri)).getName());
            target.getParentFile().mkdirs();
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                paths.add(target.getAbsolutePath());
            } catch (IOException | RuntimeException e) {
                // A failed copy leaves no partial file behind and is left out of the returned
                // list.
                target.delete();
            }
        }
        return paths;
    }

    private String nameOf(Uri uri) {
        // Content uris give their display name through the resolver; other uris, or a cursor with
        // no name, fall back to the last path segment, then to "file".
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        String name = uri.getLastPathSegment();
        return name == null ? "file" : name;
    }

    private File dir() {
        File dir = new File(getCacheDir(), "cardbag");
        // The folder is made on every call, so callers may write into it directly.
        dir.mkdirs();
        return dir;
    }
}
