/*
 * Keeps one instance's listeners: a single self-handled listener in a volatile field, read and
 * replaced through its getter and setter, and a copy-on-write set of in-app listeners that holds
 * each listener once and can be iterated while others change it.
 */
package repository

import listeners.ContextListener
import listeners.InAppListener
import listeners.SelfHandledListener
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the app's in-app listeners for one instance.
 */
class BaseHandler {

    @Volatile
    private var selfHandledListener: SelfHandledListener? = null

    val inAppListeners: MutableCollection<InAppListener> = CopyOnWriteArraySet()

    fun setSelfHandledListener(listener: SelfHandledListener?) {
        selfHandledListener = listener
    }

    fun getSelfHandledListener(): SelfHandledListener? = selfHandledListener

    fun removeListener(listener: ContextListener?) {
        if (listener != null) inAppListeners.remove(listener)
    }
}
