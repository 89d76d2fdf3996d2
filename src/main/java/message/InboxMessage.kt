package message

import org.json.JSONObject

/**
 * One stored inbox message. [id] is the row id, -1 for a message that is not stored. Times are
 * epoch milliseconds; [payload] is the push data the message was made from.
 */
data class InboxMessage(
    val id: Long,
    val campaignId: String,
    val tag: String,
    val isClicked: Boolean,
    val receivedTime: Long,
    val expiry: Long,
    val payload: JSONObject,
)
