package inapp.model

/** Spacing in pixels. */
data class Spacing(val left: Int, val right: Int, val top: Int, val bottom: Int)

/** Margin in percent of the device width (left, right) or height (top, bottom). */
data class Margin(val left: Double, val right: Double, val top: Double, val bottom: Double)

/** Padding in percent of the device width (left, right) or height (top, bottom). */
data class Padding(val left: Double, val right: Double, val top: Double, val bottom: Double)
