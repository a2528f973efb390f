/*
 * Checks the query strings that two request builders produce. Each takes a URL and extra query
 * parameters and must percent-encode the values, keep any query the URL already has and add "?"
 * only when the URL has none.
 */
package com.ximalaya.ting.httpclient;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The offline cache's HTTP client: the query string it builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientRulesTest {

    @Test
    public void queryValuesArePercentEncodedInBothRequestForms() {
        RequestBase.RequestBuilder2 builder = RequestExecutor.getInstance().newRequest("http://127.0.0.1/list?x=1");
        builder.queryParams.put("q", "a b&c=d");
        // The new pair follows the existing "x=1" after "&". Space becomes %20 rather than "+",
        // "&" becomes %26 and "=" becomes %3D, so the value cannot split into extra parameters.
        assertEquals("http://127.0.0.1/list?x=1&q=a%20b%26c%3Dd", new RequestBase(builder).url);

        ApiRequest.ApiRequestBuilder api = HttpManager.HttpManagerHolder.INSTANCE.newRequest("http://127.0.0.1/log");
        api.queryParams.put("名", "值");
        // The URL has no query, so "?" starts one. Each non-ASCII character is encoded as its
        // three UTF-8 bytes, in both the key and the value.
        assertEquals("http://127.0.0.1/log?%E5%90%8D=%E5%80%BC", new ApiRequest(api).url);
    }
}
