/*
 * Shows HTML strings or URLs and reports image taps, link taps and image long presses to three
 * listeners, which are set through chained setters. After each page load, if an image listener is
 * set, a script adds a click handler to every img. That handler calls the Bridge object with a
 * JSON array of all the image sources and the tapped index, and Bridge parses the array and
 * forwards it. The WebViewClient, Bridge and the long-click handler all read the same listener
 * fields.
 */
package com.android.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A WebView for server HTML that reports taps on its images. Image taps arrive on the JavaScript
 * thread.
 */
public class UHtmlView extends WebView {

    public interface OnImageClickListener {
        void onImageClick(List<String> images, int position);
    }

    public interface OnUrlClickListener {
        /**
         * @return true when the link was handled
         */
        boolean onUrlClick(String url);
    }

    public interface OnImageLongClickListener {
        void onImageLongClick(String url);
    }

    /**
     * The script calls window.<BRIDGE>, so this name and the one passed to addJavascriptInterface
     * must be the same value.
     */
    private static final String BRIDGE = "uHtmlView";

    /**
     * Collects every img src and reports a tap with the list and the index.
     */
    private static final String IMAGE_JS = "javascript:(function(){"
            + "var imgs=document.getElementsByTagName('img');var srcs=[];"
            + "for(var i=0;i<imgs.length;i++){srcs.push(imgs[i].src);}"
            + "for(var j=0;j<imgs.length;j++){(function(k){imgs[k].onclick=function(){"
            + "window." + BRIDGE + ".onImageClick(JSON.stringify(srcs),k);};})(j);}"
            + "})()";

    private OnImageClickListener imageClickListener;
    private OnUrlClickListener urlClickListener;
    private OnImageLongClickListener imageLongClickListener;

    public UHtmlView(Context context) {
        super(context);
        setUp();
    }

    public UHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public UHtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        addJavascriptInterface(new Bridge(), BRIDGE);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, so with no listener every
                // link opens inside this view.
                return urlClickListener != null && urlClickListener.onUrlClick(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (imageClickListener != null) {
                    // The script is injected only when a page finishes; an image listener set
                    // after that has no effect until the next load.
                    loadUrl(IMAGE_JS);
                }
            }
        });
        setOnLongClickListener(v -> {
            // The hit test describes the element under the last touch; for image types getExtra
            // holds the image URL.
            HitTestResult result = getHitTestResult();
            if (imageLongClickListener == null || result == null) {
                return false;
            }
            int type = result.getType();
            if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // Returning true consumes the long press, so the default long-click handling does
                // not follow.
                imageLongClickListener.onImageLongClick(result.getExtra());
                return true;
            }
            return false;
        });
    }

    public UHtmlView imageClick(OnImageClickListener listener) {
        imageClickListener = listener;
        return this;
    }

    public UHtmlView urlClick(OnUrlClickListener listener) {
        urlClickListener = listener;
        return this;
    }

    public UHtmlView imageLongClick(OnImageLongClickListener listener) {
        imageLongClickListener = listener;
        return this;
    }

    /**
     * Loads the HTML as given, wrapped in a page head when it has no html element.
     */
    public void setHtml(String html) {
        // The case-insensitive check means "<HTML>..." loads unchanged, while "<p>hi</p>", or
        // null, is wrapped by setHtmlHasHead.
        if (html != null && html.toLowerCase().contains("<html")) {
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            setHtmlHasHead(html);
        }
    }

    /**
     * isLink 1 loads linkUrl; otherwise content is shown as HTML.
     */
    public void setHtml(int isLink, String content, String linkUrl) {
        if (isLink == 1) {
            loadUrl(linkUrl);
        } else {
            // Any value other than 1 is treated as HTML content.
            setHtml(content);
        }
    }

    /**
     * Wraps the body in a page that fits the screen width and scales images down to it.
     */
    public void setHtmlHasHead(String htmlBody) {
        // The viewport tag and the img rule keep a bare body from rendering at desktop width; a
        // null body gives an empty page.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto}</style></head><body>"
                + (htmlBody == null ? "" : htmlBody) + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private class Bridge {

        /**
         * Only methods annotated this way can be called from the page. The listener is called off
         * the main thread, so it must post any view work to the main thread.
         */
        @JavascriptInterface
        public void onImageClick(String images, int position) {
            if (imageClickListener != null) {
                // The JSON text becomes a List<String>, and the position is the tapped image's
                // index in it.
                imageClickListener.onImageClick(JSON.parseArray(images, String.class), position);
            }
        }
    }
}
