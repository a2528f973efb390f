package com.ximalaya.ting.android.adsdk.base.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The image disk cache's store: one file per key in a folder. An entry is written to key.tmp
 * through an Editor and becomes visible when the editor commits; abort drops it.
 */
public final class DiskLruCache {

    private final File directory;

    private DiskLruCache(File directory) {
        this.directory = directory;
    }

    public static DiskLruCache open(File directory) throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory);
    }

    /** The file of a committed entry, or null when there is none. */
    public String getFilePath(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        File file = new File(directory, key);
        return file.exists() ? file.getPath() : null;
    }

    /** An editor for the entry; null for a null key. */
    public Editor edit(String key) throws IOException {
        if (key == null || key.isEmpty()) {
            return null;
        }
        return new Editor(key);
    }

    public boolean remove(String key) throws IOException {
        return key != null && !key.isEmpty() && new File(directory, key).delete();
    }

    /** Entries are written straight to their files, so there is nothing left to flush. */
    public void flush() throws IOException {
    }

    public final class Editor {
        private final String key;
        private final File temp;
        private OutputStream stream;

        Editor(String key) {
            this.key = key;
            this.temp = new File(directory, key + ".tmp");
        }

        public OutputStream newOutputStream(int index) throws IOException {
            stream = new FileOutputStream(temp);
            return stream;
        }

        public void commit() throws IOException {
            closeStream();
            File target = new File(directory, key);
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("cannot commit " + key);
            }
        }

        public void abort() throws IOException {
            closeStream();
            temp.delete();
        }

        private void closeStream() throws IOException {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        }
    }
}
