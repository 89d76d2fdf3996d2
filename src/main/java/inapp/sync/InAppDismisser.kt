/*
 * Takes a shown in-app view off the screen and reports its dismissal. handleDismiss detaches the
 * view from its parent and tells the instance's in-app controller the campaign was removed. It
 * then records the DISMISSED stat and event and calls the app's listeners through
 * InAppDisplayHelper.
 */
package inapp.sync

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import inapp.model.CampaignPayload
import inapp.model.actions.ActionEvent
import model.SdkInstance
import selfhandled.CampaignData

/**
 * Removes a shown in-app from the screen and records the dismissal.
 */
internal class InAppDismisser(private val activity: Activity, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.0_InAppDismisser"

    fun handleDismiss(view: View, action: ActionEvent, payload: CampaignPayload) {
        sdkInstance.logger.log { "$tag handleDismiss() : ${payload.campaignId}, action: $action" }
        (view.parent as? ViewGroup)?.removeView(view)
        // This still runs when the view had no parent, so the controller and listeners learn of
        // the dismissal either way.
        SdkComponentCache.getInAppController(sdkInstance).onInAppRemoved(payload)
        InAppDisplayHelper.notifyDismissed(
            activity, sdkInstance, CampaignData(payload.campaignId, payload.campaignName)
        )
    }
}
