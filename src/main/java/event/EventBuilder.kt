package event

import org.json.JSONObject
import utils.AttributeUtils

/**
 * Builds the attribute JSON of an event: a date becomes its epoch millis, a location an object
 * with "lat" and "lng".
 */
class EventBuilder {

    private val attributes = JSONObject()

    fun addAttribute(name: String, value: Any): EventBuilder {
        // Putting the same name again replaces its earlier value.
        attributes.put(name, AttributeUtils.toJsonValue(value))
        return this
    }

    fun addLongAttribute(name: String, value: Long): EventBuilder {
        attributes.put(name, value)
        return this
    }

    /**
     * Returns the builder's own object, so later adds still change it.
     */
    fun build(): JSONObject = attributes
}
