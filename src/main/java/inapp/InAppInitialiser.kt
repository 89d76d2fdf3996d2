package inapp

import android.app.Application
import android.content.Context
import com.moengage.inapp.internal.InAppActivityTracker
import inapp.sync.SdkComponentCache
import model.SdkInstance

/**
 * Starts the in-app module for an instance: tracks the resumed activity and syncs the meta.
 */
object InAppInitialiser {

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "InApp_8.8.0_InAppInitialiser initialise() : " }
        (context.applicationContext as? Application)?.let { InAppActivityTracker.register(it) }
        SdkComponentCache.getInAppController(sdkInstance).syncMeta(context)
    }
}
