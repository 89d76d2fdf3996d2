package logger

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * JSON text of a value for log lines.
 */
object LogUtils {

    fun <T> toJson(serializer: SerializationStrategy<T>, value: T): String =
        Json.encodeToString(serializer, value)
}
