/*
 * Wraps an optional network adapter so callers get default behavior when it is absent.
 * Connections, headers and the server choice come from the delegate if there is one.
 */
package resource.env;

import com.ximalaya.h5cache.util.Log2;

import offline.resource.NetworkAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public final class DelegatingConnectionFactory implements NetworkAdapter {
    private NetworkAdapter delegate;

    public DelegatingConnectionFactory(NetworkAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public HttpURLConnection createHttpUrlConnection(String url, long startPos) {
        HttpURLConnection conn = null;
        try {
            if (delegate != null) {
                conn = delegate.createHttpUrlConnection(url, startPos);
            }
            // The default connection is used both when no delegate exists and when the delegate
            // returns null. The Range header resumes from startPos, so 1024 gives bytes=1024-, and
            // the connect timeout is 10 seconds.
            if (conn == null) {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Range", String.format(Locale.US, "bytes=%d-", startPos));
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller can receive null.
            Log2.log(e.getMessage());
        }
        return conn;
    }

    @Override
    public Map<String, String> getHeaders() {
        if (delegate != null) {
            return delegate.getHeaders();
        }
        return null;
    }

    @Override
    public boolean useNewServer() {
        if (delegate != null) {
            return delegate.useNewServer();
        }
        return false;
    }
}
