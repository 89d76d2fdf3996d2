// Stand-in for the SDK's optional push-amp module (server polling for missed pushes), which the app does not ship: starting it does nothing.
package pushamp

import android.content.Context
import model.SdkInstance

object PushAmpInitialiser {

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "PushAmpInitialiser initialise() : module not present, nothing to start for ${context.packageName}" }
    }
}
