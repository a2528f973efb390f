package com.ximalaya.ting.android.adsdk.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ximalaya.ting.android.adsdk.ADActivity;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: a page's prompt() reaches JsBridge2 and the providers that NativeBridgeProvider registers,
 * and the answer comes back to the page. The provider keys are built from a blank prefix, so no
 * JS-API authorisation can be recorded, and an action answers 401. A location request that no
 * one is asked about is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsBridgeTest {

    @Test
    public void promptReachesTheProviderAndTheAnswerReturnsToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        ADActivity activity = WebTestSupport.clickAndOpen(app, WebTestSupport.homeListAd(base, 3001012, "{}"));
        WebView webView = WebTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        String url = shadowOf(webView).getLastLoadedUrl();

        JsPromptResult result = newPromptResult();
        assertTrue(chrome.onJsPrompt(webView, url, "callNative",
                "{\"cmd\":{\"service\":\"device\",\"action\":\"getDeviceInfo\"},\"key\":\"k1\",\"args\":{}}", result));
        // The call is taken, and the provider's answer reaches the page through YA.callH5.
        assertEquals(0, new JSONObject((String) ReflectionHelpers.callInstanceMethod(result, "getStringResult")).getInt("ret"));
        assertTrue(WebTestSupport.waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null, 20000));
        String reply = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(reply, reply.startsWith("javascript:YA.callH5(\"k1\","));
        assertEquals(401, new JSONObject(reply.substring(reply.indexOf(',') + 1, reply.length() - 1)).getInt("ret"));

        // A service the registrar doesn't know is answered "service not found" (6) in the prompt.
        JsPromptResult unknown = newPromptResult();
        chrome.onJsPrompt(webView, url, "callNative",
                "{\"cmd\":{\"service\":\"device\",\"action\":\"getDeviceInfo\",\"version\":\"oxm\"},\"key\":\"k2\",\"args\":{}}", unknown);
        assertEquals(6, new JSONObject((String) ReflectionHelpers.callInstanceMethod(unknown, "getStringResult")).getInt("ret"));
    }

    /** A page's location request that no one is asked about (an interceptor stands in the way) is refused, not left waiting. */
    @Test
    public void aLocationRequestNobodyIsAskedAboutIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        ADActivity activity = WebTestSupport.clickAndOpen(app, WebTestSupport.homeListAd(base, 3001012, "{}"));
        WebTestSupport.find(activity.getWindow().getDecorView(), com.ximalaya.ting.android.adsdk.hybridview.view.BaseHybridView.class).setPermissionRequestInterceptor(() -> { });
        WebView webView = WebTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        List<String> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://page.example",
                (origin, allow, retain) -> answers.add(origin + " " + allow));
        assertEquals("[https://page.example false]", answers.toString());
    }

    private static JsPromptResult newPromptResult() throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object noOp = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        return (JsPromptResult) JsPromptResult.class.getConstructor(receiver).newInstance(noOp);
    }
}
