/* Stand-in for AgentWeb 4: only the members this app calls. */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * Puts Java objects into the page's JavaScript.
 */
public class JsInterfaceHolder {

    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    /**
     * The page reaches obj as window[name]; only its @JavascriptInterface methods are visible.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public JsInterfaceHolder addJavaObject(String name, Object obj) {
        webView.addJavascriptInterface(obj, name);
        return this;
    }
}
