/*
 * Gives an activity's status bar a solid colour and chooses dark or light icons to suit it.
 */
package com.allenix.facelib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色和文字颜色
 */
public class StatusBarUtil {

    /**
     * @param darkText true 深色文字（浅色背景）
     * @param color    状态栏颜色
     */
    public static void setStatusBarMode(Activity activity, boolean darkText, int color) {
        Window window = activity.getWindow();
        // A translucent status bar ignores setStatusBarColor, so the flag is cleared and the
        // window is asked to draw the system bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The light-status-bar flag exists only from API 23, so on older versions only the colour
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing only this bit restores light icons and keeps the other system UI flags
                // already set on the decor view.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
