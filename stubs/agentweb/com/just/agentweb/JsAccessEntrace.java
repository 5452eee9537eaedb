/* Stand-in for AgentWeb 4: only the members this app calls. */
package com.just.agentweb;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Calls JavaScript functions of the loaded page.
 */
public class JsAccessEntrace {

    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    JsAccessEntrace(WebView webView) {
        this.webView = webView;
    }

    /**
     * Runs method('param1','param2',...) in the page. Callable from any thread: the call is moved
     * to the main thread, where the web view lives.
     */
    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(params[i] == null ? "null" : "'" + escape(params[i]) + "'");
        }
        js.append(')');
        String script = js.toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> webView.evaluateJavascript(script, null));
        }
    }

    /** Makes a value safe inside a single-quoted JavaScript string. */
    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
