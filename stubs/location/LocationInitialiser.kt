// Stand-in for the SDK's optional location module, which the app does not ship: starting it does nothing.
package location

import android.content.Context
import model.SdkInstance

object LocationInitialiser {

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "LocationInitialiser initialise() : module not present, nothing to start for ${context.packageName}" }
    }
}
