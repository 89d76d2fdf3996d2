// Stand-in for the SDK's optional geofence module (Play Services geofencing), which the app does not ship: starting it does nothing.
package geofence

import android.content.Context
import model.SdkInstance

object GeofenceInitialiser {

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "GeofenceInitialiser initialise() : module not present, nothing to start for ${context.packageName}" }
    }
}
