package inapp.model.style

import inapp.model.Margin

/** Nudge size in percent of the device width and height. */
data class InAppSize(val width: Double, val height: Double, val margin: Margin)
