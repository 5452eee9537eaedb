package com.zh.tszj.config;

import android.net.Uri;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.util.USpUtil;

/**
 * App-wide settings: the first-run flag and the address of the H5 pages.
 */
public class CacheConfig {

    /**
     * True once the guide has been completed; false on a fresh install.
     */
    public static boolean isFirst() {
        return Boolean.parseBoolean(USpUtil.getInstance("config.db").getString("first"));
    }

    public static void setFirst(boolean first) {
        USpUtil.getInstance("config.db").put("first", String.valueOf(first));
    }

    /**
     * Base address of the H5 pages. It ends with "/", so page names are appended directly.
     */
    public static String getUrl_web() {
        return HttpClient.getBaseUrl() + "web/";
    }

    /**
     * True when the address is on the H5 pages' own origin (same scheme, host and port): only
     * such pages are handed the login token.
     */
    public static boolean isWebOrigin(String url) {
        if (url == null) return false;
        Uri page = Uri.parse(url);
        Uri web = Uri.parse(getUrl_web());
        return web.getScheme().equalsIgnoreCase(page.getScheme())
                && web.getHost().equalsIgnoreCase(page.getHost())
                && web.getPort() == page.getPort();
    }
}
