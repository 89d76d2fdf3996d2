package payload

/**
 * The user identifiers sent with the in-app meta request.
 */
data class IdentifiersPayload(
    val uid: String?,
    val identities: Map<String, Any>?,
    val previousUid: String?
)
