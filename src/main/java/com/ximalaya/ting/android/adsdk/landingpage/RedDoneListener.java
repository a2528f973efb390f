/*
 * Unpacks a cached material into a directory, but only when the file starts with the zip
 * signature; any other file is left alone. The cache path comes from the manager and the target
 * directory from LandingPageFileHelper. Every entry is streamed through one shared buffer.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs when a material has been saved to the cache: a zip material is unpacked beside its cache
 * file, into the path without ".0", where removing the material deletes it again.
 */
final class RedDoneListener {

    private RedDoneListener() {
    }

    /**
     * Returns quietly when nothing is cached for the url or the file is not a zip. Throws
     * IOException when the directory cannot be made or reading fails. Files already in the
     * directory are overwritten one by one; the directory is not cleared first.
     */
    static void onPreloaded(PreloadAdManager manager, String url) throws IOException {
        String path = manager.getCachedPath(url);
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.isFile() || !isZip(file)) {
            return;
        }
        File targetDir = new File(LandingPageFileHelper.resolveLocalPath(path));
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // An entry whose canonical path is not under the target directory, such as one
                // named with ../, is skipped. The separator is appended so that a sibling
                // directory such as target2 does not pass the prefix test for target.
                if (!out.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry.
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] magic = new byte[4];
            // A file shorter than four bytes, or a single read that returns fewer than four,
            // counts as not a zip; the four bytes compared are the zip local file header
            // signature.
            return in.read(magic) == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4;
        }
    }
}
