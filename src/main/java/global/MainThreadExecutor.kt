package global

import android.os.Handler
import android.os.Looper

object MainThreadExecutor {

    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
