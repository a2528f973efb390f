/*
 * Null-tolerant helpers: a null collection counts as empty with size 0, and a null Closeable is
 * skipped.
 */
package com.smart.app.jijia.novel.util;

import java.io.Closeable;
import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        // Any exception from close is dropped, so cleanup code can call this without its own try.
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
