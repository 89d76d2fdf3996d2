package enums

/**
 * In-app meta sync mode: [PERIODIC] honours the stored sync interval, [IMMEDIATE] runs for changed
 * user identifiers.
 */
enum class SyncType {
    /**
     * Adding a mode means handling it wherever the sync mode is checked.
     */
    PERIODIC,
    IMMEDIATE
}
