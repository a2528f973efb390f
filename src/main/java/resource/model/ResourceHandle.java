/*
 * Immutable holder of a cached resource's MIME type, text encoding and content stream, handed back
 * unchanged by its getters.
 */
package resource.model;

import java.io.InputStream;

/**
 * A cached file served in place of a network response.
 */
public final class ResourceHandle {
    private final String mimeType;
    private final String encoding;
    private final InputStream inputStream;

    public ResourceHandle(String mimeType, String encoding, InputStream inputStream) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.inputStream = inputStream;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Returns the same stream object each time, so bytes read by one caller are gone for the next.
     */
    public InputStream getInputStream() {
        return inputStream;
    }
}
