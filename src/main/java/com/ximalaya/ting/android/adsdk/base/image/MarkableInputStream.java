/*
 * Wraps a stream so a reader can mark a position, read ahead and return there; bytes read after
 * the mark are copied into a growing array, and reads replay from that array until the position
 * catches up with the wrapped stream.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can go back to a saved position: savePosition(limit) keeps the next limit
 * bytes read, reset(position) rereads them. While allowExpire is true, a read past the limit
 * forgets the kept bytes; while it is false, they are kept whatever is read.
 */
public final class MarkableInputStream extends InputStream {

    private final InputStream in;
    /**
     * kept holds bytes from stream offset keptStart onward, keptCount of them valid; keptStart of
     * -1 means nothing is kept.
     */
    private byte[] kept = new byte[0];
    private int keptCount;
    private long keptStart = -1;
    private long position;
    private long limit;
    public boolean allowExpire = true;

    public MarkableInputStream(InputStream in) {
        this.in = in;
    }

    /** Keeps the next readLimit bytes and returns the position to reset to. */
    public long savePosition(int readLimit) {
        // A new window starts when nothing is kept or the position lies outside it; otherwise the
        // window is widened, e.g. keptStart 0, keptCount 100, position 40, readLimit 200 needs 240
        // bytes.
        if (keptStart < 0 || position < keptStart || position > keptStart + keptCount) {
            kept = new byte[Math.max(readLimit, 16)];
            keptCount = 0;
            keptStart = position;
        } else if (position - keptStart + readLimit > kept.length) {
            byte[] bigger = new byte[(int) (position - keptStart + readLimit)];
            System.arraycopy(kept, 0, bigger, 0, keptCount);
            kept = bigger;
        }
        limit = position + readLimit;
        return position;
    }

    public void reset(long token) throws IOException {
        // Any offset from keptStart up to the end of the kept bytes is accepted, so a token works
        // only while its window survives.
        if (keptStart < 0 || token < keptStart || token > keptStart + keptCount) {
            throw new IOException("Cannot reset");
        }
        position = token;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        // Kept bytes are replayed first, returning at most what remains of them, so a read may be
        // shorter than asked.
        if (keptStart >= 0 && position < keptStart + keptCount) {
            int n = (int) Math.min(length, keptStart + keptCount - position);
            System.arraycopy(kept, (int) (position - keptStart), buffer, offset, n);
            position += n;
            return n;
        }
        int n = in.read(buffer, offset, length);
        if (n == -1) {
            return -1;
        }
        if (keptStart >= 0) {
            // Example: limit 100, position 90 and a read of 20 reach 110, so the window is
            // forgotten and earlier tokens can no longer reset.
            if (allowExpire && position + n > limit) {
                keptStart = -1;
                keptCount = 0;
            } else {
                int needed = (int) (position - keptStart + n);
                if (needed > kept.length) {
                    byte[] bigger = new byte[Math.max(needed, kept.length * 2)];
                    System.arraycopy(kept, 0, bigger, 0, keptCount);
                    kept = bigger;
                }
                System.arraycopy(buffer, offset, kept, (int) (position - keptStart), n);
                keptCount = needed;
            }
        }
        position += n;
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
