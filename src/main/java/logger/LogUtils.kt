package logger

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * JSON text of a value for log lines, default values included.
 */
object LogUtils {

    /**
     * encodeDefaults writes properties left at their defaults, which Json otherwise omits.
     */
    private val json = Json { encodeDefaults = true }

    fun <T> toJson(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)
}
