package sdk.initialisation

import android.content.Context
import core.RemoteLogRegistry
import model.Event
import model.SdkInstance
import org.json.JSONObject
import utils.getAppInfo

/**
 * Starts analytics for an instance: each start-up is tracked as an event with the app version.
 */
class AnalyticsInitialiser {

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        val appInfo = getAppInfo(context)
        // The event is queued in the instance's repository. The version name is empty when the
        // package declares none.
        RemoteLogRegistry.getRepository(context, sdkInstance).addEvent(
            Event("MOE_APP_LAUNCH", JSONObject().put("app_version", appInfo.versionName).put("app_version_code", appInfo.versionCode)),
        )
    }
}
