package global

import android.os.Handler
import android.os.Looper

/** The main thread's handler, made on first use. */
object MainThreadExecutor {

    /**
     * Default lazy is synchronized, so only one handler is ever created.
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
