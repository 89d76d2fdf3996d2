/*
 * Two flags for whether a template's content and its layout were updated.
 */
package templates

data class TemplateState(
    val isContentUpdated: Boolean,
    val isLayoutUpdated: Boolean,
)
