/*
 * Handles two broadcast actions and ignores any others. Auto dismiss cancels the notification
 * whose id is derived from the campaign id extra. Show notification hands the intent's extras to
 * PushManager.onMessageReceived on a new thread, because that call blocks, and goAsync keeps the
 * broadcast open until the call has finished.
 */
package com.moengage.pushbase.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.moengage.core.internal.push.PushManager
import logger.Logger
import push.notifications.notificationId

/**
 * Receives the push module's alarms: the auto dismiss of a notification (below API 26) and the
 * re-delivery of a push the user asked to be reminded of.
 */
class MoEPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_AUTO_DISMISS -> {
                // Without a campaign id there is no notification id to cancel, so the broadcast is
                // dropped.
                val campaignId = intent.getStringExtra("gcm_campaign_id") ?: return
                NotificationManagerCompat.from(context).cancel(notificationId(campaignId))
            }
            ACTION_SHOW_NOTIFICATION -> {
                val pushData = intent.extras ?: return
                // goAsync keeps the broadcast alive after onReceive returns. The finally block
                // finishes it whether the push is shown or the call throws.
                val result: PendingResult? = goAsync()
                Thread {
                    try {
                        // No app id is passed, so the default instance handles the push.
                        PushManager.onMessageReceived(context, pushData)
                    } catch (t: Throwable) {
                        Logger.print(1, t) { "PushBase_8.4.0_MoEPushReceiver onReceive() : " }
                    } finally {
                        result?.finish()
                    }
                }.start()
            }
        }
    }

    companion object {
        const val ACTION_AUTO_DISMISS = "MOE_ACTION_NOTIFICATION_AUTO_DISMISS"
        const val ACTION_SHOW_NOTIFICATION = "MOE_ACTION_SHOW_NOTIFICATION"
    }
}
