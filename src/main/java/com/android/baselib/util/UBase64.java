package com.android.baselib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to standard Base64 without line breaks, and back.
 */
public final class UBase64 {

    private UBase64() {
    }

    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
