/*
 * Extracts a zip file entry by entry into a folder and rejects any entry whose resolved path
 * leaves that folder. The archive stream is closed on success and on failure, but files written
 * before a failure stay on disk.
 */
package com.rentedex.cmp.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archives.
 */
public class ZipUtils {

    /**
     * Unpacks the zip into outDir, names read in charsetName (UTF-8 when null). An entry that
     * would land outside outDir fails the whole unpacking.
     */
    public static void newUnZipFiles(String zipPath, String outDir, String charsetName) throws IOException {
        File root = new File(outDir);
        // The trailing separator makes the prefix test exact: out folder /a/b does not accept
        // /a/bc/x, and an entry resolving to the folder itself fails too.
        String base = root.getCanonicalPath() + File.separator;
        Charset charset = Charset.forName(charsetName == null ? "UTF-8" : charsetName);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath), charset)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // Canonical paths resolve ".." segments, so an entry named ../x is caught here
                // before any file is made.
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here too, since a file entry need not follow an entry for its
                // folder.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
