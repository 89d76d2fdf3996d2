package inapp.model

import inapp.model.enums.InAppPosition

/**
 * One campaign of the synced meta. [type] is GENERAL or NUDGE, [templateType] HTML, NATIVE or
 * SELF_HANDLED. Empty [contexts] or [screens] match any; [maxTimesToShow] 0 means no limit.
 */
data class CampaignMeta(
    val campaignId: String,
    val campaignName: String,
    val type: String,
    val templateType: String,
    val contexts: Set<String>,
    val screens: Set<String>,
    val priority: Int,
    val expiryTime: Long,
    val maxTimesToShow: Int,
    val position: InAppPosition?
)

/** Delivery state of a campaign on this device. */
data class CampaignState(val shownCount: Int)

/** The screen and contexts in-apps are currently chosen for. */
data class CurrentState(val screenName: String?, val contexts: Set<String>)
