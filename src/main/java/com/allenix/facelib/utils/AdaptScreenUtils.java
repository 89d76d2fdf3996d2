package com.allenix.facelib.utils;

import android.content.Context;

/**
 * 屏幕适配。The SDK's layouts are written in dp and its liveness screen sizes itself from the
 * display metrics, so the system density is kept as it is: nothing to change here.
 */
public class AdaptScreenUtils {

    /**
     * A no-op: calling it changes neither density nor layout.
     */
    public static void init(Context context) {
    }
}
