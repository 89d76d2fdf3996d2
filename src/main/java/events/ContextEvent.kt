package events

import inapp.model.CurrentState

/**
 * An in-app event: its name, the in-app state when it happened and any extra attributes.
 */
data class ContextEvent(
    val name: String,
    val currentState: CurrentState? = null,
    val attributes: Map<String, Any?>? = null
)
