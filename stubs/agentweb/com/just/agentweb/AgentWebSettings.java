/* Stand-in for AgentWeb 4: only the members this app calls. */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Access to the web view's settings.
 */
public class AgentWebSettings {

    private final WebView webView;

    AgentWebSettings(WebView webView) {
        this.webView = webView;
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }
}
