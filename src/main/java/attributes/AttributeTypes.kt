package attributes

import android.location.Location
import geo.GeoLocation
import model.AttributeType
import org.json.JSONArray
import org.json.JSONObject
import utils.AttributeUtils
import java.util.Date

/** The kind of an attribute value. */
fun Any.getType(): AttributeType =
    when (this) {
        is String -> AttributeType.STRING
        is Int, is Short, is Byte -> AttributeType.INTEGER
        is Long -> AttributeType.LONG
        is Double -> AttributeType.DOUBLE
        is Float -> AttributeType.FLOAT
        is Boolean -> AttributeType.BOOLEAN
        is Date -> AttributeType.TIMESTAMP
        is GeoLocation, is Location -> AttributeType.LOCATION
        is JSONArray -> AttributeType.ARRAY
        is JSONObject, is Map<*, *> -> AttributeType.OBJECT
        else -> if (AttributeUtils.isArray(this)) AttributeType.ARRAY else AttributeType.GENERAL
    }
