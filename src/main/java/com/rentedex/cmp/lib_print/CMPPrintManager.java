package com.rentedex.cmp.lib_print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.print.PrintManager;
import android.support.v4.print.PrintHelper;

import java.io.File;
import java.util.Locale;

/**
 * Printing through the system's print service: PDFs as they are (PrintPdfAdapter), pictures
 * fitted to the page. Offered only when the server's config turns printing on.
 */
public class CMPPrintManager {
    /** Marks a picture file whose name has no picture suffix (e.g. a cached download). */
    private static final String FAKE_PNG_SUFFIX = ".m3cmpfakepngsuffix";
    private static boolean supportTag;
    private final Context context;

    private CMPPrintManager(Context context) {
        this.context = context;
    }

    public static CMPPrintManager with(Context context) {
        return new CMPPrintManager(context);
    }

    /** The server's printIsOpen setting. */
    public static void setSupportTag(boolean support) {
        supportTag = support;
    }

    public static boolean isSupportPrint(Context context) {
        return supportTag && context != null && context.getSystemService(Context.PRINT_SERVICE) != null;
    }

    /** Whether the file's suffix is a kind that prints: pdf or a picture. */
    public static boolean canPrint(String path) {
        return (path != null && path.endsWith(FAKE_PNG_SUFFIX)) || isPicture(path) || suffix(path).equals("pdf");
    }

    public void print(String path) {
        boolean fake = path.endsWith(FAKE_PNG_SUFFIX);
        String file = fake ? path.substring(0, path.length() - FAKE_PNG_SUFFIX.length()) : path;
        String name = new File(file).getName();
        if (fake || isPicture(file)) {
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            if (bitmap == null) {
                throw new IllegalArgumentException(file);
            }
            PrintHelper helper = new PrintHelper(context);
            helper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            helper.printBitmap(name, bitmap);
        } else {
            PrintManager manager = (PrintManager) (context instanceof Activity ? context : context.getApplicationContext()).getSystemService(Context.PRINT_SERVICE);
            manager.print(name, new PrintPdfAdapter(file), null);
        }
    }

    private static boolean isPicture(String path) {
        switch (suffix(path)) {
            case "png":
            case "jpg":
            case "jpeg":
            case "bmp":
            case "gif":
            case "webp":
                return true;
            default:
                return false;
        }
    }

    private static String suffix(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
