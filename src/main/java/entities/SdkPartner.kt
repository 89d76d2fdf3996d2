package entities

/** Partner integration that wraps the SDK, if any. */
enum class SdkPartner {
    /**
     * NONE means no wrapping partner; each other constant names one partner.
     */
    NONE,
    M_PARTICLE,
    SEGMENT,
}
