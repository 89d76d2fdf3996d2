package selfhandled

/**
 * Data classes: two payloads are equal when all their fields are equal.
 */
data class CampaignData(val campaignId: String, val campaignName: String)

/** A self-handled campaign: the app renders [payload] itself. */
data class SelfHandledPayload(val campaignData: CampaignData, val payload: String)

/**
 * Equality compares the campaigns in list order.
 */
data class SelfHandledCampaigns(val campaigns: List<SelfHandledPayload>)
