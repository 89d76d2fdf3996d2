/*
 * Builds IdentifiersPayload values, either directly or from the uid and identities in a
 * UserIdentifiers' attributes.
 */
package mapper

import payload.IdentifiersPayload
import useridentity.UserIdentifiers

fun buildIdentifiersPayload(
    uid: String?,
    identities: Map<String, Any>?,
    previousUid: String?
): IdentifiersPayload = IdentifiersPayload(uid, identities, previousUid)

fun toIdentifiersPayload(identifiers: UserIdentifiers): IdentifiersPayload? {
    // Without attributes the result is null, and the previous uid is always null on this path.
    val attributes = identifiers.attributes ?: return null
    return buildIdentifiersPayload(attributes.getString("uid"), attributes.getMap("identities"), null)
}
