/*
 * Keeps identity-change listeners per app id and notifies them on the main thread. Registration
 * adds to a copy-on-write list per app id. Each notify call looks up the listeners of the
 * instance's app id and posts one main-thread task that calls each of them. A listener added twice
 * is called twice.
 */
package events

import model.SdkInstance
import utils.SdkCoreUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host's listeners for identifier changes of each app id; called on the main thread.
 */
object IdentityEvents {

    interface UserIdentityListener {
        fun onIdentifiersSet(identifiers: Map<String, String>)

        fun onIdentifiersUpdated(identifiers: Map<String, String>, previousIdentifiers: Map<String, String>)
    }

    private val listeners = ConcurrentHashMap<String, MutableList<UserIdentityListener>>()

    fun addListener(appId: String, listener: UserIdentityListener) {
        listeners.getOrPut(appId) { CopyOnWriteArrayList() }.add(listener)
    }

    fun onIdentifiersSet(sdkInstance: SdkInstance, identifiers: Map<String, String>) {
        // An app id with no registered listeners posts nothing.
        val appListeners = listeners[sdkInstance.instanceMeta.appId] ?: return
        // The task iterates the live list when it runs, so a listener added before then is also
        // called.
        SdkCoreUtils.postOnMainThread { appListeners.forEach { it.onIdentifiersSet(identifiers) } }
    }

    fun onIdentifiersUpdated(
        sdkInstance: SdkInstance,
        identifiers: Map<String, String>,
        previousIdentifiers: Map<String, String>,
    ) {
        val appListeners = listeners[sdkInstance.instanceMeta.appId] ?: return
        SdkCoreUtils.postOnMainThread { appListeners.forEach { it.onIdentifiersUpdated(identifiers, previousIdentifiers) } }
    }
}
