package utils

import android.content.Context
import android.location.Location
import core.RemoteLogRegistry
import geo.GeoLocation
import model.Event
import model.SdkInstance
import model.UserAttribute
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Helpers for tracking user attributes.
 */
object AttributeUtils {

    /**
     * Both must hold: the app is enabled remotely and the user has not opted out.
     */
    fun isDataTrackingEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        sdkInstance.remoteConfig.isAppEnabled &&
            !RemoteLogRegistry.getRepository(context, sdkInstance).isDataTrackingOptedOut()

    fun isCollection(value: Any): Boolean = value is Collection<*>

    /** Object and primitive arrays, and collections, which are tracked as arrays. */
    fun isArray(value: Any): Boolean = value.javaClass.isArray || value is Collection<*>

    /** `{name: value}` with lists, maps, dates and locations in their JSON form. */
    fun toJsonObject(attribute: UserAttribute): JSONObject =
        JSONObject().put(attribute.name, toJsonValue(attribute.value))

    /**
     * Size in UTF-8 bytes, not characters: {"a":"é"} has 9 characters but 10 bytes.
     */
    fun getSize(json: JSONObject): Int = json.toString().toByteArray(Charsets.UTF_8).size

    /** Queues the event for the next data batch. */
    fun sendEvent(context: Context, event: Event, sdkInstance: SdkInstance) {
        RemoteLogRegistry.getRepository(context, sdkInstance).addEvent(event)
    }

    /** A value in its JSON form: lists, maps and arrays as JSON, a date as epoch millis, a location as "lat" and "lng". */
    fun toJsonValue(value: Any?): Any? =
        when (value) {
            // JSONObject.NULL rather than null, because put with a null value removes the key
            // instead of storing it.
            null -> JSONObject.NULL
            is Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), toJsonValue(v)) } }
            is Collection<*> -> JSONArray(value.map { toJsonValue(it) })
            is Date -> value.time
            is GeoLocation -> JSONObject().put("lat", value.latitude).put("lng", value.longitude)
            is Location -> JSONObject().put("lat", value.latitude).put("lng", value.longitude)
            else -> if (value.javaClass.isArray) JSONArray(value) else value
        }
}
