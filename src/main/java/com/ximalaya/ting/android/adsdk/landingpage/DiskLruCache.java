/*
 * Keeps a running byte total of entry files and a map of keys being edited, both guarded by the
 * cache's monitor. open rebuilds the total from the folder. edit claims a key, the Editor's stream
 * writes the temp file, and completeEdit renames it over the entry or discards it, then releases
 * the key. Readers see only finished files through getPath, because writes never touch key.0 until
 * the rename.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The disk cache of preloaded ad materials: one file "key.0" per entry in its folder. An entry is
 * written to "key.0.tmp" through an Editor and replaces the entry when the edit completes. When
 * the folder grows past {@link PreloadAdManager#MAX_CACHE_SIZE}, the trim checker (the manager)
 * is asked to drop items.
 */
final class DiskLruCache {

    private final File directory;
    private final TimeWindowChecker trimChecker;
    private final Map<String, Editor> editing = new HashMap<>();
    private long size;

    private DiskLruCache(File directory, TimeWindowChecker trimChecker) {
        this.directory = directory;
        this.trimChecker = trimChecker;
    }

    static DiskLruCache open(File directory, TimeWindowChecker trimChecker) throws IOException {
        // exists is checked first, since mkdirs returns false for a folder that already exists.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, trimChecker);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Temp files are leftovers of edits that never completed, so they are deleted and
                // not counted; every other file adds to size.
                if (file.getName().endsWith(".tmp")) {
                    file.delete();
                } else if (file.isFile()) {
                    cache.size += file.length();
                }
            }
        }
        return cache;
    }

    private File entryFile(String key) {
        return new File(directory, key + ".0");
    }

    /**
     * The file of a complete entry, or null when there is none.
     */
    synchronized String getPath(String key) {
        File file = entryFile(key);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    synchronized long size() {
        return size;
    }

    /**
     * An editor for the entry, or null while another edit of it runs. Any sequence number is
     * accepted.
     */
    synchronized Editor edit(String key, long expectedSequenceNumber) {
        // Only one editor per key: a second caller gets null until completeEdit or abort removes
        // the key.
        if (editing.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(this, new Entry(key));
        editing.put(key, editor);
        return editor;
    }

    /**
     * Ends an edit: on success the written file replaces the entry, else it is dropped.
     */
    void completeEdit(Editor editor, boolean success) throws IOException {
        long newSize;
        synchronized (this) {
            // The stream is closed first, so every byte is on disk before the rename and the
            // length read.
            editor.closeStream();
            File temp = editor.tempFile();
            File target = entryFile(editor.entry.key);
            if (success && temp.exists()) {
                // Swaps the old length for the new one: size 1000 with a 100-byte old entry and a
                // 150-byte new one goes to 900, then 1050.
                size -= target.length();
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot complete " + editor.entry.key);
                }
                size += target.length();
            } else {
                temp.delete();
            }
            // Releases the key for the next edit.
            editing.remove(editor.entry.key);
            newSize = size;
        }
        // The checker is called after the lock is left, with the new total and the limit, so its
        // trimming does not block other cache calls.
        if (newSize > PreloadAdManager.MAX_CACHE_SIZE && trimChecker != null) {
            trimChecker.onTrimSize(newSize, PreloadAdManager.MAX_CACHE_SIZE);
        }
    }

    synchronized boolean remove(String key) throws IOException {
        File file = entryFile(key);
        if (!file.exists()) {
            return false;
        }
        long length = file.length();
        // size drops only after a successful delete, which keeps it equal to the bytes of entry
        // files.
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        size -= length;
        return true;
    }

    /**
     * Entries are written straight to their files, so there is nothing left to flush.
     */
    void flush() throws IOException {
    }

    /**
     * Deletes the folder with every entry; the cache is unusable afterwards.
     */
    synchronized void delete() throws IOException {
        deleteRecursively(directory);
        size = 0;
        editing.clear();
    }

    /**
     * Depth first: children go before their folder, because a folder must be empty to be deleted.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    static final class Entry {
        final String key;

        Entry(String key) {
            this.key = key;
        }
    }

    static final class Editor {
        final DiskLruCache cache;
        final Entry entry;
        /**
         * Set when writing failed; such an edit must not complete successfully.
         */
        boolean written;
        private OutputStream stream;

        Editor(DiskLruCache cache, Entry entry) {
            this.cache = cache;
            this.entry = entry;
        }

        File tempFile() {
            return new File(cache.directory, entry.key + ".0.tmp");
        }

        /**
         * index is not used, since each entry has the single file key.0.
         */
        OutputStream newOutputStream(int index) throws IOException {
            // Write and close errors are caught and recorded in written instead of being thrown to
            // the writer.
            stream = new FilterOutputStream(new FileOutputStream(tempFile())) {
                @Override
                public void write(int b) {
                    try {
                        out.write(b);
                    } catch (IOException e) {
                        written = true;
                    }
                }

                @Override
                public void write(byte[] buffer, int offset, int length) {
                    try {
                        out.write(buffer, offset, length);
                    } catch (IOException e) {
                        written = true;
                    }
                }

                @Override
                public void close() {
                    try {
                        out.close();
                    } catch (IOException e) {
                        written = true;
                    }
                }
            };
            return stream;
        }

        void abort() throws IOException {
            // Completes without success, which deletes the temp file and frees the key.
            cache.completeEdit(this, false);
        }

        void closeStream() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                // Nulled so that later calls do nothing.
                stream = null;
            }
        }
    }
}
