package model

/**
 * Texts shown in the notification; a missing summary reads as an empty text.
 */
class NotificationContent(
    private val contentTitle: CharSequence,
    private val contentText: CharSequence,
    private val summaryText: CharSequence?,
) {
    fun contentTitle(): CharSequence = contentTitle

    fun contentText(): CharSequence = contentText

    /**
     * Returns a non-null CharSequence, so callers need no null check.
     */
    fun summaryText(): CharSequence = summaryText ?: ""
}
