package inapp.sync

import inapp.model.CampaignPayload
import model.SdkInstance

/**
 * Reports a campaign that could not be rendered: logged and recorded as a delivery failure.
 */
internal object InAppErrorReporter {

    fun reportError(throwable: Throwable, payload: CampaignPayload, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(1, throwable) {
            "InApp_8.8.0_InAppErrorReporter reportError() : campaign: ${payload.campaignId}"
        }
        // Logged at level 1 (error) and then counted as a RENDER_ERROR failure, so delivery stats
        // record why the campaign was not shown.
        SdkComponentCache.getStatsHandler(sdkInstance).reportFailure(payload, "RENDER_ERROR")
    }
}
