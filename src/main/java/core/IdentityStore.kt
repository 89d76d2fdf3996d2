package core

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The user's identifiers and unique id (uid) of one instance, kept in the instance's storage.
 */
class IdentityStore(private val repository: CoreRepository) {

    /**
     * Null when nothing is stored, as after a logout.
     */
    fun getIdentifiers(): Map<String, String>? =
        repository.getIdentifiersJson()?.let { Json.decodeFromString<Map<String, String>>(it) }

    fun setIdentifiers(identifiers: Map<String, String>) {
        repository.storeIdentifiersJson(Json.encodeToString(identifiers))
    }

    /** Closes the events tracked so far into a batch sent under [identifiers]. */
    fun saveBatch(identifiers: Map<String, String>) {
        repository.createBatch(identifiers)
    }

    fun setUid(uid: String) {
        // Writes only the stored unique id; the attribute cache is unchanged.
        repository.storeUid(uid)
    }

    fun getUid(): String? = repository.getUniqueId()
}
