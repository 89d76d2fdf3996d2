/*
 * A callback that receives the available self-handled campaigns; the argument may be null.
 */
package listeners

import selfhandled.SelfHandledCampaigns

interface SelfHandledInAppsListener {
    fun onSelfHandledInAppsAvailable(data: SelfHandledCampaigns?)
}
