package event

import android.location.Location
import geo.GeoLocation
import org.json.JSONObject
import java.util.Date

/**
 * Builds the attribute JSON of an event: a date becomes its epoch millis, a location an object
 * with "lat" and "lng".
 */
class EventBuilder {

    private val attributes = JSONObject()

    fun addAttribute(name: String, value: Any): EventBuilder {
        attributes.put(
            name,
            when (value) {
                is Date -> value.time
                is GeoLocation -> JSONObject().put("lat", value.latitude).put("lng", value.longitude)
                is Location -> JSONObject().put("lat", value.latitude).put("lng", value.longitude)
                else -> value
            },
        )
        return this
    }

    fun addLongAttribute(name: String, value: Long): EventBuilder {
        attributes.put(name, value)
        return this
    }

    fun build(): JSONObject = attributes
}
