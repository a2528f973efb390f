/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which is not served by a registry: a plain
 * layer over android.webkit.WebView with the members the ad SDK calls. */
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage {
    private final android.webkit.ConsoleMessage message;

    public ConsoleMessage(android.webkit.ConsoleMessage message) { this.message = message; }

    public String message() { return message.message(); }

    public String sourceId() { return message.sourceId(); }

    public int lineNumber() { return message.lineNumber(); }
}
