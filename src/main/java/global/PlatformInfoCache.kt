package global

import model.AppInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Process-wide facts: the app profile and the host's initialisation listeners of each app id.
 */
object PlatformInfoCache {

    /**
     * Null until saveSdkProfile runs; a later save replaces the profile.
     */
    @Volatile
    private var sdkProfile: AppInfo? = null

    private val initialisationListeners = ConcurrentHashMap<String, MutableList<() -> Unit>>()

    fun saveSdkProfile(appInfo: AppInfo) {
        sdkProfile = appInfo
    }

    fun getSdkProfile(): AppInfo? = sdkProfile

    fun addInitialisationListener(appId: String, listener: () -> Unit) {
        initialisationListeners.getOrPut(appId) { CopyOnWriteArrayList() }.add(listener)
    }

    /** Calls the listeners registered for [appId]. */
    fun notifyInitialisationListeners(appId: String) {
        // Listeners stay registered and run on the calling thread; an unknown app id does nothing.
        initialisationListeners[appId]?.forEach { it() }
    }
}
