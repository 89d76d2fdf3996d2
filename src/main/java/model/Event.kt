package model

import org.json.JSONObject
import utils.currentMillis

/**
 * An analytics event waiting to be batched and sent: its name, its attributes and when it happened.
 */
class Event(val name: String, val payload: JSONObject) {
    /**
     * Stamped when the object is built, not when the event is sent.
     */
    val time: Long = currentMillis()

    override fun toString(): String = "Event(name=$name, payload=$payload)"
}
