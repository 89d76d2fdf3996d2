/*
 * Runs an incoming push through parsing, display checks, building and posting, then bookkeeping.
 * handlePush parses the extras and asks canShow, and calls showNotification only if every check
 * passes. showNotification may first cancel the previous campaign, then builds the notification
 * with a rich template or a plain style, and posts it under notificationId(campaignId). It then
 * stores the campaign as shown for 30 days, saves it as last shown and adds it to the inbox with a
 * 30-day expiry. A failure at any step is logged and returns null.
 */
package push.notifications

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import app.inbox.InboxInstanceCache
import message.InboxMessage
import model.SdkInstance
import org.json.JSONObject
import payload.NotificationPayload
import richnotification.RichNotificationHandler
import utils.currentMillis

/** A re-delivered push (remind later) skips the already-shown check. */
internal const val EXTRA_RE_NOTIFICATION = "moe_re_notification"

/**
 * 30 days in ms: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The leading Long keeps this above the
 * Int maximum of 2,147,483,647 without overflow.
 */
private const val SHOWN_CAMPAIGN_TTL_MILLIS = 30L * 24 * 60 * 60 * 1000
/**
 * Also 30 days, used as the inbox message's expiry.
 */
private const val INBOX_MESSAGE_TTL_MILLIS = 30L * 24 * 60 * 60 * 1000

/**
 * The SDK's handling of an incoming push: parse, check, build, post, then record the campaign as
 * shown and keep the message in the inbox. Downloads images, so it must run off the main thread.
 */
internal class PushMessageHandler(private val sdkInstance: SdkInstance) {

    private val tag = "PushBase_8.4.0_PushMessageHandler"

    /**
     * Returns the id of the posted notification, or null when nothing was posted.
     */
    fun handlePush(context: Context, extras: Bundle): Int? {
        // Every throw from parsing, building or storage becomes null, so callers see a failure the
        // same way as a push that was not shown.
        return try {
            val payload = parseNotificationPayload(extras)
            // The flag is false unless the push came back through the remind-later alarm.
            if (!canShow(context, payload, extras.getBoolean(EXTRA_RE_NOTIFICATION, false))) {
                null
            } else {
                showNotification(context, payload)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag handlePush() : " }
            null
        }
    }

    private fun canShow(context: Context, payload: NotificationPayload, isReNotification: Boolean): Boolean {
        val validator = ConditionValidator(sdkInstance)
        // Silent pushes are rejected first and only logged.
        if (PayloadValidator().isSilentNotification(payload)) {
            sdkInstance.logger.log { "$tag canShow() : silent notification, not shown" }
            return false
        }
        if (!validator.canShowPushNotification(context)) return false
        // Checked only when the push carries a debug flag, against whether the app is debuggable.
        if (payload.debugFlag != null && !validator.isDebugFlagValid(payload.debugFlag, isDebugBuild(context))) {
            sdkInstance.logger.log { "$tag canShow() : debug flag does not match the build type" }
            return false
        }
        if (!validator.hasMinimumDisplayCriteriaMet(payload)) return false
        // The re-notification flag bypasses only this last check; every earlier check still
        // applies.
        return isReNotification || !validator.isCampaignAlreadyShown(context, payload)
    }

    private fun showNotification(context: Context, payload: NotificationPayload): Int {
        val validator = ConditionValidator(sdkInstance)
        val repository = StoreProvider.getRepository(context, sdkInstance)
        val notificationManager = NotificationManagerCompat.from(context)
        if (validator.shouldDismissPreviousCampaign(context, payload)) {
            // Removes the previous campaign's notification by its stored id; nothing happens when
            // none was stored.
            repository.lastShownCampaignId?.let { notificationManager.cancel(notificationId(it)) }
        }

        val notificationBuilder = NotificationBuilder(context, sdkInstance, payload)
        val builder = notificationBuilder.build()
        // Because of &&, buildTemplate runs only when the template is supported. If either step
        // returns false, the plain styles below are used.
        val isTemplateApplied = validator.isTemplateSupported(context, payload) &&
            RichNotificationHandler.buildTemplate(context, payload, builder, sdkInstance)
        if (!isTemplateApplied) {
            // Big text wins when both template flags are set.
            if (payload.addOnFeatures.isBigTextTemplate) {
                notificationBuilder.applyBigTextStyle(builder)
            } else if (payload.addOnFeatures.isBigPictureTemplate()) {
                notificationBuilder.applyBigPictureStyle(builder)
            }
        }
        notificationBuilder.addAutoDismiss(builder)
        // Taps go to NotificationClickActivity with the push extras, under the normal-click
        // action.
        notificationBuilder.setDeleteAndContentIntents(builder, getActionButtonIntent(context, payload.extras))
        builder.setAutoCancel(true)

        // A later push with the same campaign id replaces this notification.
        val id = notificationId(payload.campaignId)
        notificationManager.notify(id, builder.build())
        sdkInstance.logger.log { "$tag showNotification() : posted campaign-id: ${payload.campaignId}" }

        // One timestamp serves both the shown-campaign expiry and the inbox message times.
        val now = currentMillis()
        // Recorded only after notify returns, so a push that fails earlier is not marked as shown.
        repository.storeCampaignId(payload.campaignId, now + SHOWN_CAMPAIGN_TTL_MILLIS)
        repository.saveLastShownCampaignId(payload.campaignId)
        InboxInstanceCache.getInstance(context, sdkInstance).addMessage(
            InboxMessage(
                -1L,
                payload.campaignId,
                payload.campaignTag ?: "",
                false,
                now,
                now + INBOX_MESSAGE_TTL_MILLIS,
                bundleToJson(payload.extras)
            )
        )
        return id
    }

    /**
     * True when the app's manifest marks it debuggable.
     */
    private fun isDebugBuild(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Each value is stored as its toString() and null values as JSONObject.NULL, so nested bundles
     * become plain text.
     */
    private fun bundleToJson(extras: Bundle): JSONObject {
        val json = JSONObject()
        for (key in extras.keySet()) {
            @Suppress("DEPRECATION")
            json.put(key, extras.get(key)?.toString() ?: JSONObject.NULL)
        }
        return json
    }
}

/** The notification of a campaign is posted and cancelled under this id. */
internal fun notificationId(campaignId: String): Int = campaignId.hashCode()
