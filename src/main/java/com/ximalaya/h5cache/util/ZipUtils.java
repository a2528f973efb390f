/*
 * Extracts a zip archive entry by entry into a folder, creating directories as it goes and
 * stopping at any entry whose resolved path lies outside that folder.
 */
package com.ximalaya.h5cache.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Extracts every entry of the zip into dir; an entry that would land outside dir fails.
     */
    public static void unzip(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        // The trailing separator makes the prefix test reject a sibling whose name only extends
        // dirPath, such as /a/out2 for /a/out, which a plain startsWith would accept.
        String base = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links, so a name like ../x fails here;
                // extraction stops at that entry and files written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
