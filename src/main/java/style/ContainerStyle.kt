package style

import enums.DisplayMode
import inapp.model.Margin
import inapp.model.Padding
import inapp.style.Border
import inapp.style.InAppStyle

/**
 * Style of a primary container. A [displaySize] makes the nudge resizeable; [backgroundImage] is an
 * image URL shown behind the media.
 */
class ContainerStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    backgroundColor: String?,
    border: Border?,
    val displaySize: DisplayMode?,
    val backgroundImage: String?
) : InAppStyle(height, width, margin, padding, backgroundColor, border)
