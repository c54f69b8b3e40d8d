/*
 * Copies, deletes, reads and writes files and folders by path, and saves bitmaps. Each method
 * catches its own exceptions, logs them through LogUtils and reports failure as false or null
 * instead of throwing, so callers must check the result. Writes create missing parent folders
 * first.
 */
package com.rentedex.cmp.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.rentedex.cmp.common.base.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the bytes of one file to another path and overwrites any file already there; returns
     * false after logging on any failure.
     */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            // A failed mkdirs is not checked here; opening the target then throws, and the method
            // returns false.
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file, and only the bytes just read are written,
            // because the last chunk is usually short: a 10000-byte file goes as 8192 bytes, then
            // 1808.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("FileUtils", e.getMessage(), e);
            return false;
        }
    }

    /** Deletes the file, or the folder with all it holds; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A symbolic link to a folder is not followed, so only the link is removed and not the
        // files it points to. listFiles can answer null, and then only the folder itself is tried.
        File[] children = file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        // Children are removed first because a folder must be empty to delete. If any child stays,
        // the folder's delete fails and the result is false.
        return !file.exists() || file.delete();
    }

    /** "pdf" for ".../a.pdf?x=1"; "" without one. */
    public static String getFileExtensionFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** The file's text, or null when it can't be read. */
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        // Lines are joined with "\n", so "\r\n" endings become "\n" and a final line break is
        // dropped. An unknown charset name throws, which leads to null.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(line);
            }
            return text;
        } catch (Exception e) {
            LogUtils.e("FileUtils", e.getMessage(), e);
            return null;
        }
    }

    /** Appends the line to the log file of this name in the app's external files folder. */
    public static void writeInfoTosd(String fileName, String info) {
        File dir = BaseApplication.getInstance().getExternalFilesDir(null);
        // The true argument opens the file for appending, so earlier lines are kept. A failure is
        // logged only.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName), true)) {
            out.write((info + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            LogUtils.e("FileUtils", e.getMessage(), e);
        }
    }

    /** Writes the text as UTF-8, replacing the file; false on failure. */
    public static boolean writeFile(String path, String content) {
        File target = new File(path);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogUtils.e("FileUtils", e.getMessage(), e);
            return false;
        }
    }

    /** Saves the bitmap as a JPEG named name in dir; null on failure. */
    public static File convertBitmap2File(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 of 100; JPEG has no alpha channel, so transparency is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            LogUtils.e("FileUtils", e.getMessage(), e);
            return null;
        }
    }

    public static boolean isExternalStorageReadableAndWritable() {
        // Only the fully mounted state counts, and a read-only mount gives false, so true means
        // writable as well as readable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
