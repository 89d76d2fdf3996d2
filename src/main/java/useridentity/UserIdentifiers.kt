package useridentity

/**
 * The identifiers of an identity change: "uid" and the "identities" map.
 */
class UserIdentifiers(val attributes: IdentifierAttributes?) {
    override fun toString(): String = "UserIdentifiers(attributes=$attributes)"
}

class IdentifierAttributes(private val values: Map<String, Any?>) {

    /**
     * Null when the key is missing or its value is not a String.
     */
    fun getString(key: String): String? = values[key] as? String

    @Suppress("UNCHECKED_CAST")
    fun getMap(key: String): Map<String, Any>? = values[key] as? Map<String, Any>

    override fun toString(): String = values.toString()
}
