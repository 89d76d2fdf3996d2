/*
 * Serves inbox reads and click tracking through the cached per-app controller. Reads wrap the
 * messages in InboxData with the app id, and any exception yields an empty list. A click is first
 * recorded by the controller and then reported as an analytics event.
 */
package app.inbox

import model.SdkInstance
import android.content.Context
import properties.Payload
import analytics.Tracker
import message.InboxData
import message.InboxMessage
import utils.getAppId

class InboxProcessor {

    private val tag = "InboxCore_3.3.0_InboxProcessor"

    /**
     * The parameter `tag` shadows the class field of the same name, which is why the log call
     * below uses this.tag.
     */
    fun fetchMessages(context: Context, sdkInstance: SdkInstance, tag: String = ""): InboxData {
        return try {
            // A blank filter such as "" or "  " returns every message, and any other value returns
            // only the messages for that tag.
            if (tag.isBlank()) {
                InboxData(
                    getAppId(sdkInstance), InboxInstanceCache.getInstance(context, sdkInstance).getAllMessages()
                )
            } else {
                InboxData(
                    getAppId(sdkInstance),
                    InboxInstanceCache.getInstance(context, sdkInstance).getMessagesByTag(tag)
                )
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "${this.tag} fetchMessages() : " }
            InboxData(getAppId(sdkInstance), emptyList())
        }
    }

    fun trackMessageClicked(context: Context, sdkInstance: SdkInstance, inboxMessage: InboxMessage) {
        try {
            // A message whose id is -1 returns early, so no click is stored and no event is sent.
            if (inboxMessage.id == -1L) return

            InboxInstanceCache.getInstance(context, sdkInstance).trackMessageClicked(inboxMessage)

            val payload = Payload().apply {
                put("gcm_campaign_id", inboxMessage.campaignId)
                put("source", "inbox")
            }
            // The event is sent only after the controller has recorded the click, so if that call
            // throws, no event goes out.
            Tracker.trackEvent(context, "NOTIFICATION_CLICKED_MOE", payload, sdkInstance.instanceMeta.appId)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag trackMessageClicked() : " }
        }
    }
}
