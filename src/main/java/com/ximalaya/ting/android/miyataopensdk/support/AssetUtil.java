/*
 * Reads an asset fully into memory in 4 KB chunks and decodes it as UTF-8. On any failure it logs
 * the exception and returns null.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a text file from the assets.
 */
public class AssetUtil {
    public static String readAssetText(Context context, String path) {
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger2.log(e);
            return null;
        }
    }
}
