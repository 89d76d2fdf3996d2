package inapp.model.enums

/**
 * Where a nudge is placed. [ANY] asks for a nudge of any position; no view is placed at ANY.
 */
enum class InAppPosition {
    /**
     * Reordering changes ordinals and values() order; ANY is only ever a request value.
     */
    TOP,
    BOTTOM,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    ANY
}
