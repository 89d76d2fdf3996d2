/*
 * Routes public in-app calls to the components of one SDK instance. Each public method first
 * resolves an SdkInstance from SdkInstanceRegistry and returns early when none exists. Most calls
 * look it up by app id, the self-handled click, dismiss and notification calls use the default
 * instance, and showNudge uses getInstanceOrDefault with a nullable app id. A private Internal
 * method then takes the controller or base handler for that instance from SdkComponentCache and
 * forwards the request. Context changes are followed by a ContextEvent sent through EventTracker,
 * and the self-handled payload calls stop early when InAppUtils reports the module disabled.
 */
package inapp

import android.content.Context
import com.moengage.inapp.internal.SdkEnableStateProvider
import tracking.EventTracker
import listeners.ContextListener
import listeners.InAppListener
import listeners.SelfHandledInAppsListener
import listeners.SelfHandledListener
import selfhandled.SelfHandledPayload
import core.SdkInstanceRegistry
import inapp.model.enums.InAppPosition
import inapp.sync.InAppDisplayHelper
import inapp.sync.InAppUtils
import inapp.sync.SdkComponentCache
import model.SdkInstance
import logger.Logger
import utils.SdkCoreUtils
import events.ContextEvent

class InAppHelper {

    /**
     * Holds the process-wide singleton; instance starts null and is assigned on the first
     * getOrCreateInstance call.
     */
    companion object{
        private var instance: InAppHelper? = null
        fun getOrCreateInstance(): InAppHelper {
            // The unlocked check lets calls made after creation skip the lock; the second check
            // inside synchronized stops two threads that both saw null from each creating an
            // instance.
            if(instance == null){
                synchronized(InAppHelper::class.java){
                    if(instance == null){
                        instance = InAppHelper()
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * Prefix for every log line this class writes.
     */
    private val tag: String = "InApp_8.8.0_MoEInAppHelper"

    fun showInApp(context: Context, appId: String) {
        // An unknown app id is logged and dropped, so nothing is shown.
        val instance = SdkInstanceRegistry.getInstanceForAppId(appId) ?:  run {
            Logger.print {
                    "${tag} showInApp() : Instance not initialised, cannot process further"
            }
            return
        }
        showInAppInternal(instance, context)
    }

    private fun showInAppInternal(instance: SdkInstance, context: Context) {
        SdkComponentCache.getInAppController(instance).showInApp(
            context
        )
    }

    fun enableInAppDataTracking() {
        // Sets the flag on the shared SdkEnableStateProvider rather than on one SdkInstance, which
        // is why no app id is taken.
        SdkEnableStateProvider.getInstance().setDataTrackingEnabled(true)
    }

    fun resetContext(appId: String) {
        // An unknown app id returns without logging, as in setContexts, setSelfHandledListener,
        // addListener and removeListener.
        val instance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        resetContextInternal(instance)
    }

    private fun resetContextInternal(instance: SdkInstance) {
        // Contexts are cleared by passing an empty set before the event is built, so the
        // CONTEXT_RESET event's currentState is read after the clear.
        SdkComponentCache
            .getInAppController(instance)
            .setContexts(emptySet())
        EventTracker.dispatchEvent(
            instance,
            ContextEvent(
                "CONTEXT_RESET",
                currentState = InAppUtils.getCurrentState(instance)
            )
        )
    }

    fun setContexts(contexts: Set<String>, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        setContextsInternal(sdkInstance, contexts)
    }

    /**
     * Replaces the controller's contexts with the given set, then dispatches CONTEXT_SET with the
     * state read after the replacement; an empty set leaves the controller as resetContext does,
     * but emits CONTEXT_SET instead.
     */
    private fun setContextsInternal(instance: SdkInstance, contexts: Set<String>) {
        SdkComponentCache.getInAppController(
            instance
        ).setContexts(contexts)
        EventTracker.dispatchEvent(
            instance,
            ContextEvent(
                "CONTEXT_SET",
                currentState = InAppUtils.getCurrentState(instance)
            )
        )
    }

    /**
     * A null listener is passed through unchanged to the base handler.
     */
    fun setSelfHandledListener(appId: String, listener: SelfHandledListener?) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        setSelfHandledListenerInternal(sdkInstance, listener)
    }

    private fun setSelfHandledListenerInternal(instance: SdkInstance, listener: SelfHandledListener?) {
        instance.logger.log {
                "${tag} setSelfHandledListener() : Setting self handled listener"
        }
        SdkComponentCache
            .getBaseHandler(instance)
            .setSelfHandledListener(listener)
    }

    fun getSelfHandledInApps(
        context: Context, workspaceId: String,
        listener: SelfHandledInAppsListener,
    ) {
        val sdkInstance =  SdkInstanceRegistry.getInstanceForAppId(workspaceId)

        // With no instance for workspaceId, the listener is still answered, with null, on the main
        // thread, so a caller waiting on it gets a reply either way.
        if (sdkInstance != null) {
            getSelfHandledInAppsInternal(
                    sdkInstance, context,
                    listener
            )
        } else {
            Logger.print(1) {
                    "${tag} getSelfHandledInApps() : Instance not found"
            }
            SdkCoreUtils.postOnMainThread {
                listener.onSelfHandledInAppsAvailable(null)
            }
        }
    }

    private fun getSelfHandledInAppsInternal(instance: SdkInstance,context: Context
                                             ,callback: SelfHandledInAppsListener) {
        instance.logger.log {
                "${tag} getSelfHandledInApps() : "
        }
        SdkComponentCache
            .getInAppController(instance)
            .getSelfHandledInApps(context, callback)
    }

    fun getSelfHandledInApp(
        context: Context, appId: String,
        listener: SelfHandledListener,
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId)

        // Same fallback as getSelfHandledInApps: a missing instance logs at level 1 and posts a
        // null result to the listener on the main thread.
        if (sdkInstance != null) {
            getSelfHandledInAppInternal(
                    sdkInstance, context,
                    listener
            )
        } else {
            Logger.print(1) {
                    "${tag} getSelfHandledInApp() : Instance not found"
            }
            SdkCoreUtils.postOnMainThread {
                listener.onSelfHandledAvailable(null)
            }
        }
    }

    private fun getSelfHandledInAppInternal(
        instance: SdkInstance, context: Context,
        selfHandledCallback: SelfHandledListener,
    ) {
        instance.logger.log {
                "${tag} getSelfHandledInApp() : "
        }
        SdkComponentCache
            .getInAppController(instance)
            .getSelfHandledInApp(context, selfHandledCallback)
    }

    fun addListener(appId: String, listener: InAppListener) {
        val instance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        addListenerInternal(instance, listener)
    }

    private fun addListenerInternal(instance: SdkInstance, listener: InAppListener) {
        // Appends to the inAppListeners collection held by the base handler of this instance.
        SdkComponentCache
            .getBaseHandler(instance)
            .inAppListeners
            .add(listener)
    }

    fun removeListener(appId: String, listener: ContextListener?) {
        val instance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        removeListenerInternal(instance, listener)
    }

    private fun removeListenerInternal(instance: SdkInstance, listener: ContextListener?) {
        SdkComponentCache
            .getBaseHandler(instance)
            .removeListener(listener)
    }

    fun trackSelfHandledClick(context: Context, data: SelfHandledPayload) {
        // Uses the default instance rather than an app id, as do dismissSelfHandled and
        // showNotification; with no default instance the call is dropped.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        trackSelfHandledClickInternal(context, sdkInstance, data)
    }

    private fun trackSelfHandledClickInternal(
            context: Context,
            instance: SdkInstance, payload: SelfHandledPayload,
    ) {
        // When the module is disabled for this instance, neither the controller nor EventTracker
        // learns of the click.
        if (!InAppUtils.isModuleEnabled(
                context, instance
            )
        ) {
            return
        }
        // The controller is told of the click first, then the click is tracked under the payload's
        // campaign id.
        SdkComponentCache.getInAppController(instance)
            .onSelfHandledClicked(context, payload)
        EventTracker.onSelfHandledClick(instance, payload.campaignData.campaignId)
    }

    fun dismissSelfHandled(context: Context, data: SelfHandledPayload) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        dismissSelfHandledInternal(context, sdkInstance, data)
    }

    private fun dismissSelfHandledInternal(
        context: Context, instance: SdkInstance,
        payload: SelfHandledPayload,
    ) {
        // Any Exception from the module check or the dismiss notification is logged at level 1 and
        // swallowed, so the caller never receives it.
        try {
            if (!InAppUtils.isModuleEnabled(context, instance)
            ) {
                return
            }
            InAppDisplayHelper.notifyDismissed(
                    context, instance,
                    payload.campaignData
            )
        } catch (e: Exception) {
            instance.logger.log(1, e) { "${tag} selfHandledDismissed() : " }
        }
    }

    fun showNotification(context: Context, data: SelfHandledPayload,
                         notificationId: Int) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance() ?: return
        showNotificationInternal(context, sdkInstance, data, notificationId)
    }

   private fun showNotificationInternal(
        context: Context,
        instance: SdkInstance,
        payload: SelfHandledPayload,
        notificationId: Int,
    ) {
        if (!InAppUtils.isModuleEnabled(
                context, instance
            )
        ) {
            return
        }
        // The caller's notificationId is passed along with the campaign data.
        InAppDisplayHelper.notifyShown(
            context, instance,
            payload.campaignData, notificationId
        )
    }

    private fun showNudgeInternal(
        instance: SdkInstance, context: Context,
        position: InAppPosition,
    ) {
        SdkComponentCache.getInAppController(instance)
            .showNudge(context, position)
    }

    fun showNudge(context: Context, inAppPosition: InAppPosition, appId: String?) {
        // appId may be null here, unlike the other app-scoped calls; a failed lookup is logged and
        // dropped.
        val instance = SdkInstanceRegistry.getInstanceOrDefault(appId)
        if (instance == null) {
            Logger.print {
                    "${tag} showNudge() : Instance not initialised, cannot process further"
            }
            return
        }
        showNudgeInternal(instance, context, inAppPosition)
    }


}
