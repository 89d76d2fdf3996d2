package inapp.model

import inapp.model.enums.InAppPosition
import inapp.model.style.InAppSize

/**
 * A campaign as fetched from the server, ready to be built into a view. The subclasses carry the
 * template: HTML, HTML nudge, native or self-handled.
 */
abstract class CampaignPayload(
    val campaignId: String,
    val campaignName: String,
    val templateType: String,
    val displayType: String
)

class HtmlMeta(val assets: List<String>?)

/**
 * Open so that NudgePayload can extend it with display type NON_INTRUSIVE.
 */
open class HtmlPayload(
    campaignId: String,
    campaignName: String,
    displayType: String,
    val htmlContent: String,
    val htmlMeta: HtmlMeta?
) : CampaignPayload(campaignId, campaignName, "HTML", displayType)

/**
 * Template type stays HTML through HtmlPayload; only the display type marks this as a nudge.
 */
class NudgePayload(
    campaignId: String,
    campaignName: String,
    htmlContent: String,
    htmlMeta: HtmlMeta?,
    val containerId: Int,
    val size: InAppSize,
    val position: InAppPosition
) : HtmlPayload(campaignId, campaignName, "NON_INTRUSIVE", htmlContent, htmlMeta)

/**
 * A campaign built from native widgets. [layoutOverride] "FLEX" lets buttons take the full width.
 */
class NativePayload(
    campaignId: String,
    campaignName: String,
    displayType: String,
    val primaryContainer: Container,
    val position: InAppPosition,
    val layoutOverride: String?
) : CampaignPayload(campaignId, campaignName, "NATIVE", displayType)

/**
 * A self-handled campaign: the app renders [dataPayload] itself.
 */
class SelfHandledCampaignPayload(
    campaignId: String,
    campaignName: String,
    val dataPayload: String
) : CampaignPayload(campaignId, campaignName, "SELF_HANDLED", "SELF_HANDLED")
