package com.allenix.facelib.utils;

import android.util.Base64;

public class Base64Utils {

    /**
     * @param flags android.util.Base64 flags (2 = NO_WRAP)
     */
    public static byte[] decode(String str, int flags) {
        // Malformed input throws IllegalArgumentException from android.util.Base64.
        return Base64.decode(str, flags);
    }
}
