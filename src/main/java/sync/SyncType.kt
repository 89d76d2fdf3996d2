package sync

/** Why a data sync is asked for. */
enum class SyncType {
    /**
     * The name is sent as "sync_type" in every batch, so renaming a constant changes what the
     * server receives.
     */
    SET_USER_ATTRIBUTE_UNIQUE_ID,
    USER_IDENTIFIER_SET_OR_UPDATE,
    LOGOUT,
}
