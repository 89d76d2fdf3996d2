/*
 * Converts JSON arrays and objects to Kotlin lists and maps, recursing through convert at every
 * level; JSON nulls become Kotlin null and other values pass through unchanged.
 */
package util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns org.json values into plain lists and maps, nested values included.
 */
object JsonConverter {

    fun toList(array: JSONArray): List<Any?> = (0 until array.length()).map { convert(array.opt(it)) }

    fun toMap(json: JSONObject): Map<String, Any?> = json.keys().asSequence().associateWith { convert(json.opt(it)) }

    private fun convert(value: Any?): Any? =
        when (value) {
            is JSONArray -> toList(value)
            is JSONObject -> toMap(value)
            JSONObject.NULL -> null
            else -> value
        }
}
