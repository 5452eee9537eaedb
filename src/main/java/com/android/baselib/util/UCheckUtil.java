package com.android.baselib.util;

public final class UCheckUtil {

    private UCheckUtil() {
    }

    /**
     * A mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String tel) {
        return tel != null && tel.matches("^1[3-9]\\d{9}$");
    }
}
