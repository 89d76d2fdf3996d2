package app.inapp.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.inapp.html.HtmlWebView
import app.inapp.html.InAppWebViewClient
import app.inapp.html.JavascriptBridge
import com.moengage.inapp.internal.InAppActivityTracker
import inapp.assets.ImageLoader
import inapp.model.HtmlPayload
import inapp.model.ViewCreationMeta
import inapp.sync.InAppErrorReporter
import inapp.sync.SdkComponentCache
import logger.Logger
import sdk.core.config.SdkConfigHolder
import model.SdkInstance
import androidx.core.view.ViewCompat

/**
 * Base class for HTML-based view engines that handle web content rendering for both
 * nudges and regular in-app campaigns.
 *
 * This class extends BaseViewEngine and provides common WebView functionality
 * for HTML content rendering, including asset loading and JavaScript bridge setup.
 *
 * @property sdkInstance The SDK instance for context and configuration
 * @property payload The HTML payload containing campaign data and assets
 * @property viewCreationMeta Metadata for view creation including dimensions
 */
internal abstract class HtmlViewEngine(
    context: Context,
    protected val sdkInstance: SdkInstance,
    protected val payload: HtmlPayload,
    viewCreationMeta: ViewCreationMeta
) : BaseViewEngine(context, payload, viewCreationMeta) {

    private var containerView: View? = null
    protected val statusBarHeight = viewCreationMeta.statusBarHeight
    protected val deviceDimensions = viewCreationMeta.deviceDimensions
    private val logTag = "InApp_8.8.0_HtmlViewEngine"

    internal open fun createInApp(): View? {
        sdkInstance.logger.log { "$logTag createInApp() : Will try to create in-app view for campaign-id: ${payload.campaignId}" }
        sdkInstance.logger.log { "$logTag createInApp() : Device Dimensions: $deviceDimensions, status bar height: $statusBarHeight" }
        // The container is only built when every asset was downloaded; otherwise this returns null
        // and the in-app is not shown.
        val downloaded = downloadAssets()
        if (downloaded) {
            containerView = createPrimaryContainer()
        }
        return containerView
    }

    /**
     * Downloads required assets for the HTML view.
     *
     * @return `true` if assets were successfully downloaded or no assets needed,
     *         `false` if asset download failed and in-app should not be shown
     */
    private fun downloadAssets(): Boolean {
        // A payload with no HTML meta or no asset list counts as needing no download.
        val assets = payload.htmlMeta?.assets ?: return true
        if (assets.isEmpty()) {
            sdkInstance.logger.log(1) { "$logTag downloadAssets() : No assets to download." }
            return true
        }
        val downloadSuccessfulItems = ImageLoader(
            context, sdkInstance
        ).downloadAssets(payload.campaignId, assets)

        // A partial download fails the whole campaign. For example, 2 of 3 assets downloaded
        // reports IMP_FILE_DWNLD_FLR and returns false.
        if (downloadSuccessfulItems != assets.size) {
            reportPayloadFailure(
                campaignPayload, "IMP_FILE_DWNLD_FLR",
                sdkInstance
            )
            sdkInstance.logger.log(1) { "$logTag downloadAssets() : Assets download failed, cannot show inapp." }
            return false
        }
        return true
    }

    protected abstract fun createPrimaryContainer(): View?

    protected fun getContainerView(): View? {
        return containerView
    }

    /**
     * Sets up the WebView on the UI thread of the current activity.
     *
     * @param containerLayout The container layout to add the WebView to
     * @param assetsPath Path to the assets directory for loading local content
     */
    protected fun setUpWebViewAsync(containerLayout: ViewGroup, assetsPath: String) {
        // WebView creation must happen on the UI thread, so it is posted to the activity and may
        // run after createPrimaryContainer has already returned the container.
        InAppActivityTracker.requireActivity().runOnUiThread {
            setUpWebView(assetsPath, containerLayout)
        }
    }

    private fun setUpWebView(assetsPath: String, containerLayout: ViewGroup) {
        try {
            sdkInstance.logger.log { "$logTag setUpWebView() : will create web view." }
            // The WebView is created with the current activity rather than the engine's context.
            val webView = HtmlWebView(InAppActivityTracker.requireActivity())
            webView.id = ViewCompat.generateViewId()
            webView.settings.apply {
                javaScriptEnabled = SdkConfigHolder.webViewConfig.isJavaScriptEnabled
                useWideViewPort = true
                loadWithOverviewMode = true
                displayZoomControls = false
                domStorageEnabled = true
                allowFileAccess = true
            }
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
            webView.webViewClient = InAppWebViewClient(payload)
            // The bridge receives the container this web view goes in, which createInApp returns,
            // whether or not createInApp has assigned it yet when this block runs.
            webView.addJavascriptInterface(
                JavascriptBridge(
                    InAppActivityTracker.requireActivity(), payload, containerLayout, sdkInstance
                ), "moengageInternal"
            )

            // The trailing slash on the base URL lets relative asset references in the HTML
            // resolve inside the assets directory.
            webView.loadDataWithBaseURL(
                buildFileUrl(assetsPath), payload.htmlContent, "text/html", "utf-8", null
            )
            webView.layoutParams = layoutParams
            webView.setBackgroundColor(Color.TRANSPARENT)
            containerLayout.addView(webView)
        } catch (throwable: Throwable) {
            Logger.print(1, throwable) { "$logTag createWebView() : " }
            InAppErrorReporter.reportError(throwable, payload, sdkInstance)
            SdkComponentCache.getInAppController(sdkInstance).setWebViewError(true)
        }
    }

    private fun buildFileUrl(path: String): String {
        return "file://$path/"
    }
}
