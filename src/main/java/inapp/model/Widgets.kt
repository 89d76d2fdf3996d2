package inapp.model

import inapp.style.InAppStyle

/**
 * Equality compares style by reference, because InAppStyle is not a data class.
 */
data class Container(val id: Int, val style: InAppStyle, val widgets: List<InAppWidget>)

/**
 * [type] is one of BUTTON, CLOSE_BUTTON, TEXT, MEDIA.
 */
data class InAppWidget(val id: Int, val type: String, val component: TextComponent)

/**
 * The text of a text or button widget, or the image URL of a close button or media widget.
 */
data class TextComponent(val text: String?, val style: InAppStyle)

data class InAppConfig(val layoutOverride: String?)
