/*
 * Lets the campaign's HTML dismiss the in-app, report a click or open a URL; these calls arrive on
 * a WebView thread, not the main thread, so UI work is posted to the activity's UI thread.
 */
package app.inapp.html

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import inapp.model.HtmlPayload
import inapp.model.actions.ActionEvent
import inapp.model.enums.ActionType
import inapp.sync.InAppDismisser
import inapp.sync.InAppDisplayHelper
import model.SdkInstance
import selfhandled.CampaignData

/**
 * The in-app's calls from its HTML, exposed as "moengageInternal": dismiss(), click() and
 * navigate(url).
 */
internal class JavascriptBridge(
    private val activity: Activity,
    private val payload: HtmlPayload,
    private val containerView: View?,
    private val sdkInstance: SdkInstance
) {
    private val tag = "InApp_8.8.0_JavascriptBridge"

    @JavascriptInterface
    fun dismiss() {
        sdkInstance.logger.log { "$tag dismiss() : ${payload.campaignId}" }
        // Without a container view there is nothing to remove, so the call only logs.
        val view = containerView ?: return
        activity.runOnUiThread {
            InAppDismisser(activity, sdkInstance).handleDismiss(view, ActionEvent(ActionType.DISMISS), payload)
        }
    }

    @JavascriptInterface
    fun click() {
        InAppDisplayHelper.notifyClicked(activity, sdkInstance, CampaignData(payload.campaignId, payload.campaignName))
    }

    @JavascriptInterface
    fun navigate(url: String) {
        sdkInstance.logger.log { "$tag navigate() : $url" }
        // A navigation counts as a click before the URL is opened.
        click()
        activity.runOnUiThread {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag navigate() : " }
            }
            // The in-app is dismissed after the start attempt, whether or not an activity was
            // found for the URL.
            dismiss()
        }
    }
}
