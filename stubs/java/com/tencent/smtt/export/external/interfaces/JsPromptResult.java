/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which is not served by a registry: a plain
 * layer over android.webkit.WebView with the members the ad SDK calls. */
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {
    private final android.webkit.JsPromptResult result;

    public JsPromptResult(android.webkit.JsPromptResult result) { super(result); this.result = result; }

    public void confirm(String value) { if (result != null) result.confirm(value); }
}
