/* Stand-in for AgentWeb 4: only the members this app calls. */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain WebView that AgentWeb creates and adds to the given parent, with JavaScript on.
 * Built with with(activity).setAgentWebParent(...).useDefaultIndicator()....createAgentWeb()
 * .ready().go(url). No progress indicator is drawn.
 */
public class AgentWeb {

    private final WebView webView;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final AgentWebSettings agentWebSettings;
    private final WebCreator webCreator;
    private final JsAccessEntrace jsAccessEntrace;

    private AgentWeb(WebView webView) {
        this.webView = webView;
        jsInterfaceHolder = new JsInterfaceHolder(webView);
        agentWebSettings = new AgentWebSettings(webView);
        webCreator = new WebCreator(webView);
        jsAccessEntrace = new JsAccessEntrace(webView);
    }

    public static ParentStep with(Activity activity) {
        return new ParentStep(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public AgentWebSettings getAgentWebSettings() {
        return agentWebSettings;
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    /**
     * Goes one page back in the web view's history. False when there is no page to go back to.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Takes the web view out of its parent and destroys it.
     */
    public void destroy() {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }

    /** The steps of the set-up chain, one class each; callers only chain the calls. */
    public static class ParentStep {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;

        ParentStep(Activity activity) {
            this.activity = activity;
        }

        /**
         * The web view is added to parent with these layout params.
         */
        public IndicatorStep setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return new IndicatorStep(this);
        }
    }

    public static class IndicatorStep {
        private final ParentStep setup;

        IndicatorStep(ParentStep setup) {
            this.setup = setup;
        }

        public ClientStep useDefaultIndicator() {
            return new ClientStep(setup);
        }
    }

    public static class ClientStep {
        private final ParentStep setup;

        ClientStep(ParentStep setup) {
            this.setup = setup;
        }

        public ClientStep setWebChromeClient(WebChromeClient webChromeClient) {
            setup.webChromeClient = webChromeClient;
            return this;
        }

        public ClientStep setWebViewClient(WebViewClient webViewClient) {
            setup.webViewClient = webViewClient;
            return this;
        }

        /**
         * Creates the web view, installs the clients and adds it to the parent.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public LoadStep createAgentWeb() {
            WebView webView = new WebView(setup.activity);
            webView.getSettings().setJavaScriptEnabled(true);
            if (setup.webViewClient != null) {
                webView.setWebViewClient(setup.webViewClient);
            }
            if (setup.webChromeClient != null) {
                webView.setWebChromeClient(setup.webChromeClient);
            }
            setup.parent.addView(webView, setup.layoutParams);
            return new LoadStep(new AgentWeb(webView));
        }
    }

    public static class LoadStep {
        private final AgentWeb agentWeb;

        LoadStep(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public LoadStep ready() {
            return this;
        }

        /**
         * Loads url and hands over the finished AgentWeb.
         */
        public AgentWeb go(String url) {
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
