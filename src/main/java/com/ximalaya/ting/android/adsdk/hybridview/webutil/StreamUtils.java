/*
 * Reads input streams into bytes or UTF-8 text through a ByteArrayOutputStream subclass that
 * exposes its internal buffer, so strings are built from that buffer without an extra copy; also
 * closes Closeables while ignoring failures.
 */
package com.ximalaya.ting.android.adsdk.hybridview.webutil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static final byte[] EMPTY_BYTES = new byte[]{};
    public static final int DEFAULT_BUFFER_SIZE = 8192;


    private static void copy(InputStream in, OutputStream out) throws IOException {
        copyWithBufferSize(in, out, DEFAULT_BUFFER_SIZE);
    }


    private static byte[] readBytes(InputStream in) throws IOException {
        final int blockSize = in.available();
        // available() is only an estimate used as the initial capacity; Math.max keeps a negative
        // value from making the constructor throw.
        ExposedByteArrayStream out = new ExposedByteArrayStream(Math.max(0, blockSize));
        copy(in, out);
        return out.toByteArray();
    }


    private static void copyWithBufferSize(InputStream in, final OutputStream out, final int blockSize) throws IOException {
        byte[] buffer = new byte[blockSize];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }


    private static void copyWithBuffer(InputStream in, final OutputStream out, byte[] buffer) throws IOException {
        if (buffer == null) {
            copy(in, out);
            return;
        }
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }


    private static byte[] readBytesWithSize(InputStream in, int blockSize) throws IOException {
        ExposedByteArrayStream out = new ExposedByteArrayStream(Math.max(0, blockSize));
        copy(in, out);
        return out.toByteArray();
    }


    public static String readString(InputStream in) throws IOException {
        final int blockSize = in.available();
        ExposedByteArrayStream out = new ExposedByteArrayStream(Math.max(0, blockSize));
        // The copy buffer matches available(); when that is 0 it falls back to 8192 bytes. A
        // capacity of 0 is still valid, because the stream grows as bytes arrive.
        copyWithBufferSize(in, out, blockSize <= 0 ? DEFAULT_BUFFER_SIZE : blockSize);
        // getBuffer may be longer than the data written, so only size() bytes are decoded.
        return new String(out.getBuffer(), 0, out.size(), "UTF-8");
    }


    private static String readStringWithCharset(InputStream in, int blockSize, String charsetName) throws IOException {
        ExposedByteArrayStream out = new ExposedByteArrayStream(Math.max(0, blockSize));
        copyWithBufferSize(in, out, blockSize <= 0 ? DEFAULT_BUFFER_SIZE : blockSize);
        return new String(out.getBuffer(), 0, out.size(), charsetName);
    }


    /**
     * A null argument is ignored, and any Exception from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ex) {
                ///ignore
            }
        }
    }


    /**
     * Exposes the protected buf field; callers must limit reads to size(), since bytes past count
     * are unused capacity.
     */
    public static final class ExposedByteArrayStream extends ByteArrayOutputStream {
        public ExposedByteArrayStream(int i) {
            super(i);
        }

        public final byte[] getBuffer() {
            return buf;
        }

        @Override
        public final synchronized byte[] toByteArray() {
            // When the data fills the buffer exactly, the internal array itself is returned
            // uncopied; for example, capacity 10 with 10 bytes written returns buf, while 7 bytes
            // written return a 7-byte copy.
            if (count == buf.length) {
                return buf;
            }
            return super.toByteArray();
        }
    }

}
