// Stand-in for the vendor liveness SDK's ThreadUtils: runs work on the main (UI) thread.
package com.huawei.face.antispoofing.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main().post(runnable);
        }
    }

    public void runOnUiPostDelayed(Runnable runnable, long delayMs) {
        main().postDelayed(runnable, delayMs);
    }

    /** Made again if the main looper has been replaced, as between test runs. */
    private synchronized Handler main() {
        if (mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
