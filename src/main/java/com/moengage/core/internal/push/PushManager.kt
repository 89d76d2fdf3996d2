package com.moengage.core.internal.push

import android.content.Context
import android.os.Bundle
import core.SdkInstanceRegistry
import model.SdkInstance
import push.notifications.PushMessageHandler
import push.notifications.createDefaultNotificationChannel

/**
 * The core's entry to the push module: start-up initialises it, and the app hands every push it
 * receives to [onMessageReceived].
 */
object PushManager {

    private const val TAG = "Core_PushManager"

    /**
     * Creates the default notification channel, so a push whose channel is missing can be posted.
     */
    fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log { "$TAG initialiseModule() : " }
            // A failure here is only logged, so a channel error doesn't stop start-up.
            createDefaultNotificationChannel(context)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$TAG initialiseModule() : " }
        }
    }

    /**
     * Shows the push for the instance of the app id in [appId] (the default instance when null).
     * Blocking, call it off the main thread. Returns the posted notification's id, or null.
     */
    fun onMessageReceived(context: Context, pushData: Bundle, appId: String? = null): Int? {
        // With no instance for the id, and no default, the push is dropped and null is returned.
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId) ?: return null
        // The application context keeps handling from holding the caller's Activity or receiver
        // context.
        return PushMessageHandler(sdkInstance).handlePush(context.applicationContext, pushData)
    }
}
