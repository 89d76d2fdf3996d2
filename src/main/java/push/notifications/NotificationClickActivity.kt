/*
 * Handles a tap on a posted push notification or on one of its buttons, in an activity that
 * finishes as soon as the tap is handled. onCreate passes the launching intent to handleClick.
 * handleClick cancels the campaign's notification under the same id it was posted with, then reads
 * the first entry of the "moe_action" JSON. For the remind-later intent action it schedules a
 * reminder; otherwise it tracks the click and starts the target screen. scheduleReminder sends the
 * push extras back to the push receiver through an alarm, marked with EXTRA_RE_NOTIFICATION, the
 * flag handlePush reads to skip the already-shown check.
 */
package push.notifications

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import analytics.Tracker
import androidx.core.app.NotificationManagerCompat
import com.moengage.pushbase.internal.MoEPushReceiver
import core.SdkInstanceRegistry
import org.json.JSONObject
import properties.Payload
import utils.SdkCoreUtils
import utils.currentMillis

/**
 * Target of a notification tap and of its action buttons. Records the click, then runs the
 * button's action: "navigate" opens its "value" link, "remindLater" shows the push again after
 * "remindAfterMinutes" (60 by default); anything else opens the app.
 */
class NotificationClickActivity : Activity() {

    private val tag = "PushBase_8.4.0_NotificationClickActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            handleClick(intent)
        } catch (t: Throwable) {
            // Any failure is only logged, including malformed action JSON, and only when a default
            // instance exists. The activity still finishes below.
            SdkInstanceRegistry.getDefaultInstance()?.logger?.log(1, t) { "$tag onCreate() : " }
        }
        // Runs whether or not the click was handled, so the activity never stays on screen.
        finish()
    }

    private fun handleClick(intent: Intent) {
        // Without extras or a campaign id nothing happens, not even the cancel.
        val extras = intent.extras ?: return
        val campaignId = extras.getString(EXTRA_CAMPAIGN_ID) ?: return
        // notificationId is campaignId.hashCode(), the id the handler posted with, so this removes
        // the tapped notification.
        NotificationManagerCompat.from(this).cancel(notificationId(campaignId))
        val action = extras.getString("moe_action")?.let {
            // Only the first element of "actions" is used. A missing or empty array throws, which
            // ends in the catch of onCreate.
            JSONObject(it).getJSONArray("actions").getJSONObject(0)
        }
        if (intent.action == ACTION_REMIND_LATER) {
            // The delay falls back to 60 minutes both when there is no action and when the key is
            // absent or not numeric.
            scheduleReminder(extras, action?.optLong("remindAfterMinutes", 60L) ?: 60L)
            // Returns before tracking, so a remind-later tap is not recorded as a click.
            return
        }

        // Without a default instance tracking is skipped, but the link or app is still opened.
        SdkInstanceRegistry.getDefaultInstance()?.let { sdkInstance ->
            val payload = Payload().put("gcm_campaign_id", campaignId)
            extras.getString("moe_action_id")?.let { payload.put("moe_action_id", it) }
            Tracker.trackEvent(this, "NOTIFICATION_CLICKED_MOE", payload, sdkInstance.instanceMeta.appId)
        }

        // A link is taken only from an action named "navigate". A blank value falls back to the
        // launcher intent.
        val link = action?.takeIf { it.optString("name") == "navigate" }?.optString("value")
        val target = if (!link.isNullOrBlank()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(link))
        } else {
            // If the app has no launch intent, nothing is started.
            packageManager.getLaunchIntentForPackage(packageName) ?: return
        }
        // The activity finishes right away, so the target must start in a task of its own.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(target)
    }

    private fun scheduleReminder(extras: Bundle, remindAfterMinutes: Long) {
        // Works on a copy with the button's action keys removed and the re-notification flag set.
        val pushData = Bundle(extras).apply {
            remove("moe_action")
            remove("moe_action_id")
            putBoolean(EXTRA_RE_NOTIFICATION, true)
        }
        val reminder = Intent(this, MoEPushReceiver::class.java).apply {
            action = MoEPushReceiver.ACTION_SHOW_NOTIFICATION
            putExtras(pushData)
        }
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The trigger time is in wall-clock milliseconds, for example 60 minutes gives now plus
        // 3,600,000. RTC_WAKEUP wakes the device, and from API 19 the system may deliver the alarm
        // later than asked.
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            currentMillis() + remindAfterMinutes * 60_000L,
            SdkCoreUtils.getPendingIntentBroadcast(this, SdkCoreUtils.getUniqueNumber(), reminder)
        )
    }
}
