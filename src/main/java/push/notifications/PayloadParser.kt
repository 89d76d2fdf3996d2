/*
 * Turns the string extras of a push into a NotificationPayload and fills defaults for absent keys.
 * Campaign id, title, message and large icon become empty strings, and a blank channel id becomes
 * the default channel. A dismiss time that is missing or not a number becomes -1. The template
 * name selects big text or big picture, and the boolean flags are true only for the text "true",
 * ignoring case. Action buttons come from parseActionButtons, and the original Bundle is kept as
 * extras for the handler.
 */
package push.notifications

import android.os.Bundle
import org.json.JSONArray
import payload.ActionButton
import payload.AddOnFeatures
import payload.NotificationPayload
import payload.NotificationText

/**
 * Used for any push without a channel id; createDefaultNotificationChannel creates it on API 26
 * and above.
 */
internal const val DEFAULT_CHANNEL_ID = "moe_default_channel"
/**
 * Key of the campaign id, also read by the click activity to cancel the notification and to track
 * the click.
 */
internal const val EXTRA_CAMPAIGN_ID = "gcm_campaign_id"

/**
 * Reads the push data the app hands to the SDK. Every value arrives as a string; the action
 * buttons come as a JSON array of {"id", "text", "action"}.
 */
@Throws(Exception::class)
internal fun parseNotificationPayload(extras: Bundle): NotificationPayload {
    // Read once. Any value other than the two template names gives neither style.
    val template = extras.getString("gcm_template")
    return NotificationPayload(
        campaignId = extras.getString(EXTRA_CAMPAIGN_ID) ?: "",
        campaignTag = extras.getString("gcm_campaign_tag"),
        notificationType = extras.getString("gcm_notificationType"),
        channelId = extras.getString("gcm_channel_id").takeUnless { it.isNullOrBlank() } ?: DEFAULT_CHANNEL_ID,
        text = NotificationText(
            extras.getString("gcm_title") ?: "",
            extras.getString("gcm_message") ?: "",
            extras.getString("gcm_summary")
        ),
        addOnFeatures = AddOnFeatures(
            largeIcon = extras.getString("gcm_large_icon") ?: "",
            isBigTextTemplate = template == "bigText",
            bigPictureTemplate = template == "bigPicture",
            isRichPush = extras.getString("gcm_rich_push").toBoolean(),
            isPersistent = extras.getString("gcm_persistent").toBoolean(),
            dismissTime = extras.getString("gcm_dismiss_time")?.toLongOrNull() ?: -1L
        ),
        actionButtonList = parseActionButtons(extras.getString("gcm_actions")),
        bigPictureUrl = extras.getString("gcm_image_url").takeUnless { it.isNullOrBlank() },
        debugFlag = extras.getString("gcm_debug_flag"),
        extras = extras
    )
}

/**
 * Null or blank input gives an empty list. Malformed JSON, or a button without "id" or "text",
 * throws JSONException up through parseNotificationPayload. A missing "action" object becomes
 * null.
 */
private fun parseActionButtons(actions: String?): List<ActionButton> {
    if (actions.isNullOrBlank()) return emptyList()
    val array = JSONArray(actions)
    val buttons = mutableListOf<ActionButton>()
    for (i in 0 until array.length()) {
        val button = array.getJSONObject(i)
        buttons.add(
            ActionButton(button.getString("id"), button.getString("text"), button.optJSONObject("action"))
        )
    }
    return buttons
}
