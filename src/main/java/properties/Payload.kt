package properties

import org.json.JSONObject

/**
 * Attributes of a tracked event, kept in the order they were put.
 */
class Payload {

    private val attributes = LinkedHashMap<String, Any?>()

    fun put(key: String, value: Any?): Payload {
        // A repeated key replaces the value but keeps its first position.
        attributes[key] = value
        return this
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        for ((key, value) in attributes) {
            // A null value is written as JSONObject.NULL so the key stays in the JSON instead of
            // being dropped.
            json.put(key, value ?: JSONObject.NULL)
        }
        return json
    }
}
