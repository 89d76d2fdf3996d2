package payload

import android.os.Bundle
import org.json.JSONObject

/**
 * One parsed push message. [extras] keeps the raw push data, so every intent made for the
 * notification carries the whole payload.
 */
class NotificationPayload(
    val campaignId: String,
    val campaignTag: String?,
    val notificationType: String?,
    var channelId: String,
    val text: NotificationText,
    val addOnFeatures: AddOnFeatures,
    val actionButtonList: List<ActionButton>,
    val bigPictureUrl: String?,
    val debugFlag: String?,
    val extras: Bundle,
)

/**
 * summary is nullable; title and message are always set.
 */
class NotificationText(
    val title: String,
    val message: String,
    val summary: String?,
)

/**
 * [dismissTime] is in seconds since the epoch, -1 when the notification is never dismissed
 * automatically.
 */
class AddOnFeatures(
    val largeIcon: String,
    val isBigTextTemplate: Boolean,
    private val bigPictureTemplate: Boolean,
    val isRichPush: Boolean,
    val isPersistent: Boolean,
    private val dismissTime: Long,
) {
    fun isBigPictureTemplate(): Boolean = bigPictureTemplate

    /**
     * In seconds, not milliseconds; compare with the current time divided by 1000. -1 means the
     * notification is never dismissed automatically.
     */
    fun getDismissTime(): Long = dismissTime
}

/**
 * A button without an [action] is not added to the notification.
 */
class ActionButton(
    val id: String,
    val text: CharSequence,
    val action: JSONObject?,
)
