package com.ximalaya.h5cache.util;

import java.io.File;
import java.util.Locale;

/**
 * Image files of a package and their debug copies: a package may ship "name.debug.ext" beside
 * "name.ext"; in debug mode that copy is shown in place of the real image.
 */
public final class CacheFileUtils {
    private static final String DEBUG_MARK = ".debug.";

    private CacheFileUtils() {
    }

    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".webp");
    }

    public static boolean isDebugImageFile(String name) {
        return name != null && name.contains(DEBUG_MARK) && isImageFile(name);
    }

    /**
     * The debug copy's location for an image: "a/b.png" gives "a/b.debug.png".
     */
    public static File getDebugImageFile(File image) {
        String name = image.getName();
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return null;
        }
        return new File(image.getParentFile(), name.substring(0, dot) + DEBUG_MARK + name.substring(dot + 1));
    }

    /**
     * A debug copy that arrives under its own name stays beside its image; one whose image is
     * missing is dropped.
     */
    public static void handleDebugImage(File debugImage) {
        String name = debugImage.getName();
        int mark = name.indexOf(DEBUG_MARK);
        if (mark <= 0) {
            return;
        }
        File image = new File(debugImage.getParentFile(), name.substring(0, mark) + name.substring(mark + DEBUG_MARK.length() - 1));
        if (!image.exists()) {
            debugImage.delete();
        }
    }
}
