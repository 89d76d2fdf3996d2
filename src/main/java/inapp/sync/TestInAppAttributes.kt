package inapp.sync

import model.SdkInstance

/**
 * Attributes of the test in-app session of [sdkInstance]: its test campaign, if the last sync
 * named one.
 */
internal fun getTestInAppAttributes(sdkInstance: SdkInstance): Map<String, Any?> =
    mapOf(
        "instance_id" to sdkInstance.instanceMeta.instanceId,
        "test_campaign_id" to SdkComponentCache.getInAppController(sdkInstance).getTestCampaignId()
    )
