package inapp.style

import inapp.model.Margin
import inapp.model.Padding

/**
 * Style of a container or widget. [width] and [height] are percent of the device size (0 wraps the
 * content); colours are "#AARRGGBB" or "#RRGGBB" strings.
 */
open class InAppStyle(
    val height: Double,
    val width: Double,
    val margin: Margin,
    val padding: Padding,
    val backgroundColor: String?,
    val border: Border?
)

/** Border width and corner radius in dp. */
data class Border(val color: String?, val width: Double, val radius: Double)

/**
 * Data class: styles with equal size, font and colour are equal.
 */
data class TextStyle(val size: Float, val fontName: String, val color: String?)

data class FocusStyle(val backgroundColor: String?)

/**
 * NONE is a value separate from START, so a when must handle all four.
 */
enum class Alignment {
    START,
    END,
    CENTER,
    NONE
}

/** [minHeight] is in dp. */
class ButtonStyle(
    height: Double,
    width: Double,
    margin: Margin,
    padding: Padding,
    backgroundColor: String?,
    border: Border?,
    val textStyle: TextStyle,
    val minHeight: Int,
    val focusStyle: FocusStyle?,
    val alignment: Alignment
) : InAppStyle(height, width, margin, padding, backgroundColor, border) {

    /**
     * Shows only size, text style, minimum height and alignment. Margin, padding, colours, border
     * and focus style are left out.
     */
    override fun toString(): String =
        "ButtonStyle(width=$width, height=$height, textStyle=$textStyle, minHeight=$minHeight, alignment=$alignment)"
}
