/*
 * Keeps local file pages inside the in-app's WebView and hands any other link to the system as a
 * VIEW intent, logging page load errors together with the campaign id.
 */
package app.inapp.html

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import inapp.model.HtmlPayload
import logger.Logger

/**
 * Opens links of the campaign's HTML outside the in-app and logs load errors.
 */
internal class InAppWebViewClient(private val payload: HtmlPayload) : WebViewClient() {

    private val tag = "InApp_8.8.0_InAppWebViewClient"

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        // Returning false lets the WebView load file: URLs itself; returning true tells it the URL
        // was handled elsewhere.
        if (uri.scheme == "file") return false
        openExternally(view, uri)
        return true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        Logger.print(1) {
            "$tag onReceivedError() : campaign: ${payload.campaignId}, url: ${request.url}, error: ${error.description}"
        }
    }

    private fun openExternally(view: WebView, uri: Uri) {
        try {
            // NEW_TASK allows starting from a non-activity context; any failure to start is only
            // logged.
            view.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (t: Throwable) {
            Logger.print(1, t) { "$tag openExternally() : $uri" }
        }
    }
}
