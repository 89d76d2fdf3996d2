/*
 * Handles start intents with the cleared-notification action. When the intent has a campaign id
 * and a default SDK instance is registered, it tracks a NOTIFICATION_CLEARED_MOE event with that
 * id under the instance's app id. Any other intent tracks nothing.
 */
package com.moengage.pushbase.internal

import android.app.Service
import android.content.Intent
import android.os.IBinder
import analytics.Tracker
import core.SdkInstanceRegistry
import properties.Payload

/**
 * Started by a notification's delete intent: records that the user swiped the notification away.
 */
class MoEPushWorker : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (intent?.action == "ACTION_NOTIFICATION_CLEARED") {
                val campaignId = intent.getStringExtra("gcm_campaign_id")
                val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
                if (campaignId != null && sdkInstance != null) {
                    Tracker.trackEvent(
                        this,
                        "NOTIFICATION_CLEARED_MOE",
                        Payload().put("gcm_campaign_id", campaignId),
                        sdkInstance.instanceMeta.appId
                    )
                }
            }
        } finally {
            // This sits in finally so that this start is stopped even if tracking throws.
            // stopSelf(startId) stops the service only if no later start has arrived since.
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
