package listeners

import selfhandled.CampaignData

/**
 * In-app lifecycle callbacks, called on the main thread.
 */
interface InAppListener {
    /**
     * Empty default bodies let an implementer override only the callbacks it needs.
     */
    fun onShown(data: CampaignData) {}

    fun onClicked(data: CampaignData) {}

    fun onDismissed(data: CampaignData) {}
}
