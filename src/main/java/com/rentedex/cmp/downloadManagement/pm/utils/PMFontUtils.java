package com.rentedex.cmp.downloadManagement.pm.utils;

import android.content.Context;
import android.os.Environment;

import com.rentedex.cmp.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The fonts the meeting reader draws with: copied from the shared font folder of the seal
 * software (storage root/dianjufonts, as the signing view uses it) into the app's own folder.
 */
public class PMFontUtils {
    private static final String FONTS_DIR = "dianjufonts";

    public static String getFontPath(Context context) {
        return new File(context.getFilesDir(), FONTS_DIR).getAbsolutePath();
    }

    /**
     * Copies each font that the app's folder lacks or holds in another size.
     */
    public static void copyFonts(Context context) {
        File[] fonts = new File(Environment.getExternalStorageDirectory(), FONTS_DIR).listFiles();
        if (fonts == null) {
            return;
        }
        File target = new File(getFontPath(context));
        target.mkdirs();
        byte[] buffer = new byte[8192];
        for (File font : fonts) {
            File copy = new File(target, font.getName());
            if (!font.isFile() || copy.length() == font.length()) {
                continue;
            }
            try (InputStream in = new FileInputStream(font); OutputStream out = new FileOutputStream(copy)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                LogUtils.e("PMFontUtils", e.getMessage(), e);
                copy.delete();
            }
        }
    }
}
