package tracker

import model.SdkInstance
import model.UserAttribute

/**
 * Records the attributes sent and a new unique id in the instance's log; no module in the app
 * listens for them.
 */
object AttributeTracker {

    fun trackAttribute(sdkInstance: SdkInstance, attribute: UserAttribute) {
        // Only the attribute name is logged, never its value.
        sdkInstance.logger.log { "Core_AttributeTracker trackAttribute() : ${attribute.name} sent" }
    }

    fun setUniqueId(sdkInstance: SdkInstance, uniqueId: String) {
        // The unique id appears in the log in full.
        sdkInstance.logger.log { "Core_AttributeTracker setUniqueId() : unique id now $uniqueId" }
    }
}
