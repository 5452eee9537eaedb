/* Stand-in for AgentWeb 4: only the members this app calls. */
package com.just.agentweb;

import android.webkit.WebView;

/**
 * Holds the web view AgentWeb created.
 */
public class WebCreator {

    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
