package repository

import entity.CachedAttribute
import model.UserAttribute
import org.json.JSONArray
import remoteconfig.AttributeTrackingConfig
import remoteconfig.UniqueIdConfig

/**
 * Rules a user attribute must pass before it is sent.
 */
class AttributeValidator {

    /**
     * An exact, case-sensitive match on the attribute name.
     */
    fun isAttributeAllowed(attribute: UserAttribute, blacklistedAttributes: Set<String>): Boolean =
        !blacklistedAttributes.contains(attribute.name)

    /**
     * Covers JSON arrays, collections, object arrays and primitive arrays through reflection; any
     * other value is not an empty array.
     */
    fun isEmptyArray(attribute: UserAttribute): Boolean =
        when (val value = attribute.value) {
            is JSONArray -> value.length() == 0
            is Collection<*> -> value.isEmpty()
            is Array<*> -> value.isEmpty()
            else -> value.javaClass.isArray && java.lang.reflect.Array.getLength(value) == 0
        }

    /** A unique id must not be blank nor match one of the blocked patterns. */
    fun isValidUniqueId(uniqueIdConfig: UniqueIdConfig, uniqueId: String): Boolean =
        uniqueId.isNotBlank() && uniqueIdConfig.blockedUniqueIdRegex.none {
            // An invalid pattern blocks nothing instead of throwing. A match must cover the whole
            // id.
            try {
                Regex(it).matches(uniqueId)
            } catch (e: IllegalArgumentException) {
                false
            }
        }

    /** Send when nothing was sent before, the value or its type changed, or the sent copy is stale. */
    fun isTrackingRequired(
        attribute: CachedAttribute,
        savedAttribute: CachedAttribute?,
        trackingConfig: AttributeTrackingConfig,
    ): Boolean =
        savedAttribute == null ||
            attribute.value != savedAttribute.value ||
            attribute.dataType != savedAttribute.dataType ||
            attribute.lastTrackedTime - savedAttribute.lastTrackedTime > trackingConfig.attributeCacheTime
}
