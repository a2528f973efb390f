/*
 * Checks the landing page's WebViewClient.shouldInterceptRequest against a downloaded offline
 * component. The test asks the SDK to download component 1001, waits until it is usable, and opens
 * a landing page through a click. It then sends three hand-built requests: the listed file with an
 * Origin header, the same file without one, and a file the component lacks. The first two must be
 * served from disk, with CORS headers only when an Origin is sent, and the third must return null
 * so the WebView loads it itself.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.adsdk.ADActivity;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IOfflineResourceApi;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

/**
 * The landing page's WebView serves a file of a downloaded component from disk; a request with an
 * Origin gets the CORS headers, and an unlisted URL goes to the network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineInterceptTest {

    @Test
    public void listedFilesComeFromDiskWithCorsForAnOrigin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        // The listener does nothing, and success is detected by polling isCompUsable below, which
        // gives the download up to 60 s.
        ImportSDKHelper.downloadComp(1001, new IOfflineResourceApi.ISyncListener() {
            @Override
            public void onSuccess(long version) {
            }

            @Override
            public void onError(long id, int code, String message) {
            }
        });
        assertTrue(WebTestSupport.waitFor(() -> ImportSDKHelper.isCompUsable(1001), 60000));
        ADActivity activity = WebTestSupport.clickAndOpen(app, WebTestSupport.homeListAd(base, 3001018, "{}"));
        WebView webView = WebTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A file of component 1001 under offline/site/1001/, whose served body must match
        // stubs/data/offline/1001/app.js.
        String listed = base + "offline/site/1001/app.js";

        WebResourceResponse cors = client.shouldInterceptRequest(webView, request(listed, Collections.singletonMap("Origin", base)));
        assertNotNull(cors);
        assertEquals("*", cors.getResponseHeaders().get("access-control-allow-origin"));
        // The expected body is read relative to the working directory, so the test must run where
        // stubs/data can be found; both sides are compared as text.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/offline/1001/app.js"))), read(cors.getData()));

        WebResourceResponse plain = client.shouldInterceptRequest(webView, request(listed, Collections.<String, String>emptyMap()));
        assertNotNull(plain);
        // Without an Origin header, the response carries no header map at all rather than an empty
        // one.
        assertNull(plain.getResponseHeaders());

        // A path in the same component that it does not hold is not intercepted, and null leaves
        // the request to the WebView's own loading.
        assertNull(client.shouldInterceptRequest(webView, request(base + "offline/site/1001/missing.js",
                Collections.<String, String>emptyMap())));
    }

    /**
     * A minimal GET sub-resource request: not the main frame, no redirect and no gesture, and it
     * returns the given header map as passed.
     */
    private static WebResourceRequest request(String url, Map<String, String> headers) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the collected bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
