package analytics

import android.content.Context
import core.SdkInstanceRegistry
import model.Event
import properties.Payload
import utils.AttributeUtils

/**
 * Tracks an event for the SDK instance of an app id; the core batches and sends it.
 */
object Tracker {

    /**
     * With no SDK instance registered for appId, the event is dropped without sending.
     */
    fun trackEvent(context: Context, eventName: String, payload: Payload, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        AttributeUtils.sendEvent(context, Event(eventName, payload.toJson()), sdkInstance)
    }
}
