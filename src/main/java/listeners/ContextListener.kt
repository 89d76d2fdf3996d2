package listeners

import events.ContextEvent

/**
 * Receives the in-app context events (CONTEXT_SET, CONTEXT_RESET). It is registered with
 * addListener like any [InAppListener].
 */
interface ContextListener : InAppListener {
    /**
     * Only context events arrive here; shown, clicked and dismissed come through InAppListener.
     */
    fun onContextEvent(event: ContextEvent)
}
