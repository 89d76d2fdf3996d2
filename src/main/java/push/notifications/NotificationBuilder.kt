/*
 * Turns a push payload into a NotificationCompat.Builder. Text is prepared once at construction:
 * HTML-parsed for big-text and big-picture templates, plain otherwise. build() sets the title,
 * text, icons, color and action buttons. The caller may then apply the other public methods
 * (auto-dismiss, delete and content intents, big-text or big-picture style) to the same builder.
 * build() may rewrite the payload's channelId to the default channel, so it must run before
 * anything else reads that id.
 */
package push.notifications

import model.SdkInstance
import model.NotificationContent
import payload.NotificationPayload
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import com.moengage.pushbase.internal.MoEPushReceiver
import com.moengage.pushbase.internal.MoEPushWorker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.currentMillis
import utils.SdkCoreUtils

/**
 * Covers deprecated platform calls such as resources.getColor(int) used in build().
 */
@Suppress("DEPRECATION")
internal class NotificationBuilder(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val notificationPayload: NotificationPayload,
) {

    private val tag = "PushBase_8.4.0_NotificationBuilder"

    /**
     * Runs during construction, so both the builder and the style methods reuse the same parsed
     * text.
     */
    private val content = buildContent()

    internal fun build(): NotificationCompat.Builder {
        // Must precede the builder constructor: it may switch payload.channelId to the default
        // channel when the requested one does not exist.
        createDefaultChannel()
        val builder = NotificationCompat.Builder(context, notificationPayload.channelId)
        builder.setContentTitle(content.contentTitle())
            .setContentText(content.contentText())
        // A blank summary adds no subtext line.
        if (!content.summaryText().isBlank()) {
            builder.setSubText(content.summaryText())
        }
        setSmallIcon(builder)
        setLargeIcon(builder)
        // set the notification color for small icon background and action buttons.
        val notificationColor = sdkInstance.initConfig.push
            .meta
            .notificationColor
        // -1 means no color is configured; the notification then keeps the system default.
        if (notificationColor != -1) {
            builder.setColor(context.resources.getColor(notificationColor))
        }

        addActionButtons(builder)
        return builder
    }

    @Suppress("NewApi")
    private fun setLargeIcon(builder: NotificationCompat.Builder) {
        if (!sdkInstance.initConfig.push
                .meta.isLargeIconDisplayEnabled
        ) {
            // When large icons are disabled in the config, neither the payload URL nor the
            // fallback resource is used.
            return
        }

        try {
            var largeIcon: Bitmap? = null
            if (!notificationPayload.addOnFeatures.largeIcon.isBlank()) {
                // Only big-text notifications keep the downloaded icon in the memory cache; all
                // other templates fetch it without caching.
                val imageCacheStrategy = if (notificationPayload.addOnFeatures.isBigTextTemplate) {
                    CacheStrategy.MEMORY
                } else {
                    CacheStrategy.NONE
                }
                val imageHelper = ImageHelper(sdkInstance)
                largeIcon = imageHelper.getBitmapFromUrl(
                    notificationPayload.addOnFeatures.largeIcon,
                    imageCacheStrategy
                )
            }

            // Falls back to the configured resource icon when the payload has no URL or the
            // download returned null; -1 means no resource is configured.
            if (largeIcon == null &&
                sdkInstance.initConfig.push.meta.largeIcon != -1
            ) {
                largeIcon = BitmapFactory.decodeResource(
                    context.resources,
                    sdkInstance.initConfig.push.meta.largeIcon,
                    null
                )
            }
            largeIcon?.let { builder.setLargeIcon(it) }
        } catch (e: Throwable) {
            // Any failure leaves the notification without a large icon rather than stopping the
            // build.
            sdkInstance.logger.log(1, e) {
                "$tag setNotificationLargeIcon(): Setting Large Icon Failed."
            }
        }
    }

    private fun setSmallIcon(builder: NotificationCompat.Builder) {
        val defaultSmallIcon = sdkInstance.initConfig.push
            .meta.smallIcon
        if (defaultSmallIcon != -1) {
            builder.setSmallIcon(defaultSmallIcon)
        }
    }

    private fun createDefaultChannel() {
        if (!isNotificationChannelAvailable(context, notificationPayload.channelId)) {
            notificationPayload.channelId = DEFAULT_CHANNEL_ID
            createDefaultNotificationChannel(context)
        }
    }

    private fun buildContent(): NotificationContent {
        return if (notificationPayload.addOnFeatures.isBigTextTemplate
            || notificationPayload.addOnFeatures.isBigPictureTemplate()
        ) {
            NotificationContent(
                HtmlCompat.fromHtml(
                    notificationPayload.text.title, HtmlCompat.FROM_HTML_MODE_COMPACT
                ),
                HtmlCompat.fromHtml(
                    notificationPayload.text.message, HtmlCompat.FROM_HTML_MODE_COMPACT
                ),
                if (notificationPayload.text.summary.isNullOrBlank()) {
                    ""
                } else {
                    HtmlCompat.fromHtml(
                        notificationPayload.text.summary!!, HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                }
            )
        } else {
            NotificationContent(
                notificationPayload.text.title,
                notificationPayload.text.message,
                notificationPayload.text.summary
            )
        }
    }

    private fun addActionButtons(builder: NotificationCompat.Builder) {
        if (notificationPayload.actionButtonList.isEmpty()) {
            return
        }

        try {
            sdkInstance.logger.log { "$tag addActionButtonToNotification() : Adding action buttons" }
            // Buttons without an action JSON are skipped. For example, with three buttons where
            // the second has no action, only two are added.
            for (i in 0 until notificationPayload.actionButtonList.size) {
                val actionButton = notificationPayload.actionButtonList[i]
                if (actionButton.action == null) {
                    continue
                }
                val intent: Intent =
                    if ("remindLater" == actionButton.action?.getString("name")) {
                        getRemindLaterIntent(
                            context, notificationPayload.extras
                        )
                    } else {
                        getActionButtonIntent(
                            context, notificationPayload.extras
                        )
                    }
                intent.putExtra("moe_action_id", actionButton.id)
                // Produces {"actions":[<action>]}, which is stored on the intent as a string.
                val action = wrapActions(actionButton.action!!)
                intent.putExtra("moe_action", action.toString())
                // A fresh unique request code per button keeps each PendingIntent distinct, so one
                // button's extras do not replace another's.
                val clickPendingIntent = SdkCoreUtils.getPendingIntentActivity(
                    context, SdkCoreUtils.getUniqueNumber(), intent
                )
                builder.addAction(
                    NotificationCompat.Action(0, actionButton.text, clickPendingIntent)
                )
            }
        } catch (t: Throwable) {
            // An exception stops the loop; buttons added before it stay on the builder.
            sdkInstance.logger.log(1, t) { "$tag addActionButtonToNotification() : " }
        }
    }

    @Throws(JSONException::class)
    private fun wrapActions(actionJson: JSONObject): JSONObject {
        val array = JSONArray()
        array.put(actionJson)
        val wrapper = JSONObject()
        wrapper.put("actions", array)
        return wrapper
    }

    fun addAutoDismiss(notificationBuilder: NotificationCompat.Builder) {
        // -1 means the payload has no dismiss time.
        if (notificationPayload.addOnFeatures.getDismissTime() == -1L) {
            return
        }

        sdkInstance.logger.log {
            "$tag addAutoDismissIfAny() : Dismiss time: ${notificationPayload.addOnFeatures.getDismissTime()}"
        }

        // The payload time is in seconds; for example, 1000 becomes 1,000,000 ms.
        val dismissTime = notificationPayload.addOnFeatures.getDismissTime() * 1000L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setTimeoutAfter takes a duration, so the current time is subtracted from the
            // absolute dismiss time.
            notificationBuilder.setTimeoutAfter(dismissTime - currentMillis())
        } else {
            // Before API 26 an RTC_WAKEUP alarm fires a broadcast at the absolute time, and the
            // receiver dismisses the notification for the campaign id.
            val pendingIntent = SdkCoreUtils.getPendingIntentBroadcast(
                context, SdkCoreUtils.getUniqueNumber(), getAutoDismissIntent()
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager[AlarmManager.RTC_WAKEUP, dismissTime] = pendingIntent
        }
    }

    private fun getAutoDismissIntent(): Intent {
        return Intent(context, MoEPushReceiver::class.java).apply {
            putExtra(
                "gcm_campaign_id", notificationPayload.campaignId
            )
            action = MoEPushReceiver.ACTION_AUTO_DISMISS
        }
    }

    fun setDeleteAndContentIntents(
        builder: NotificationCompat.Builder, actionIntent: Intent
    ) {
        // Swiping the notification away sends the payload extras to the worker service with the
        // cleared action.
        val moEIntent = Intent(context, MoEPushWorker::class.java).apply {
            putExtras(notificationPayload.extras)
            action = "ACTION_NOTIFICATION_CLEARED"
        }
        val deleteIntent = SdkCoreUtils.getPendingIntentService(
            context,
            SdkCoreUtils.getUniqueNumber() or 501,
            moEIntent
        )
        builder.setDeleteIntent(deleteIntent)

        // The content intent is built from the caller's actionIntent; each PendingIntent gets its
        // own request code.
        val clickPendingIntent = SdkCoreUtils.getPendingIntentActivity(
            context, SdkCoreUtils.getUniqueNumber(), actionIntent
        )
        builder.setContentIntent(clickPendingIntent)
    }

    fun applyBigTextStyle(builder: NotificationCompat.Builder) {
        sdkInstance.logger.log { "$tag applyBigTextStyle() : Applying Big Text Style for the notification" }

        val style = NotificationCompat.BigTextStyle()

        // Uses the same parsed title and text as build(), so the expanded view matches the
        // collapsed one.
        style.setBigContentTitle(content.contentTitle())
            .bigText(content.contentText())

        if (!content.summaryText().isBlank()) {
            style.setSummaryText(content.summaryText())
        }
        builder.setStyle(style)
    }

    internal fun applyBigPictureStyle(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // Without a picture URL the builder is returned unchanged and no style is applied.
        if (notificationPayload.bigPictureUrl == null) {
            return builder
        }
        var bitmap = SdkCoreUtils.downloadImageBitmap(notificationPayload.bigPictureUrl!!)

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // On API 30 and below the image gets rounded corners; if that returns null, no picture
            // style is applied.
            bitmap = context.roundedCornerBmp(bitmap) ?: return builder
        }

        val style = NotificationCompat.BigPictureStyle()
        style.bigPicture(bitmap).setBigContentTitle(content.contentTitle())
        // On API 24 and above the summary line always shows the content text; below that, a
        // non-blank summary is preferred and the content text is the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            style.setSummaryText(content.contentText())
        } else if (!content.summaryText().isBlank()) {
            style.setSummaryText(content.summaryText())
        } else {
            style.setSummaryText(content.contentText())
        }
        builder.setStyle(style)
        return builder
    }
}
