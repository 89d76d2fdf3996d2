package inapp.sync

import android.content.Context
import model.SdkInstance

/**
 * Counts the in-apps shown since the last meta sync; every successful sync resets the counters.
 */
internal class PushHandler(private val context: Context, private val sdkInstance: SdkInstance) {

    /**
     * Volatile so readers without the lock see the latest count; every write goes through the
     * synchronized methods.
     */
    @Volatile
    var shownSinceSync = 0
        private set

    @Synchronized
    fun onShown() {
        shownSinceSync++
    }

    @Synchronized
    fun resetCounters() {
        shownSinceSync = 0
    }
}
