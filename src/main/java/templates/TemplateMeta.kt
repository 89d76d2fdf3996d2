/*
 * Template name, card id and widget id, compared field by field.
 */
package templates

data class TemplateMeta(
    val templateName: String,
    val cardId: Int,
    val widgetId: Int,
)
