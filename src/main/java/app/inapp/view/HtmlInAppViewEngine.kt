package app.inapp.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import com.moengage.inapp.internal.InAppActivityTracker
import inapp.assets.ImageLoader
import inapp.model.HtmlPayload
import inapp.model.ViewCreationMeta
import inapp.model.actions.ActionEvent
import inapp.model.enums.ActionType
import inapp.sync.InAppDismisser
import model.SdkInstance

/**
 * View engine for HTML-based in-app messages.
 *
 * This engine extends HtmlViewEngine to provide HTML in-app message
 * specific functionality including layout configuration and back press handling.
 *
 *
 * @property sdkInstance SDK instance.
 * @property payload HTML payload for the in-app message.
 * @property viewCreationMeta ViewCreationMeta instance containing view creation metadata.
 */
internal class HtmlInAppViewEngine(
    context: Context,
    sdkInstance: SdkInstance,
    payload: HtmlPayload,
    viewCreationMeta: ViewCreationMeta,
) : HtmlViewEngine(
    context, sdkInstance, payload, viewCreationMeta
) {
    private val logTag = "InApp_8.8.0_HtmlInAppViewEngine"

    override fun createPrimaryContainer(): View? {
        val containerLayout = RelativeLayout(InAppActivityTracker.requireActivity())
        // This fixed id is assigned to every HTML in-app container.
        containerLayout.id = 20001
        val layoutParams = RelativeLayout.LayoutParams(
            deviceDimensions.width, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        //set as full screen with only status bar margin
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        containerLayout.setLayoutParams(layoutParams)
        // Margins are set before the WebView is attached, because the WebView setup is posted and
        // runs later.
        setContainerMargin(sdkInstance, containerLayout)
        setUpWebViewAsync(containerLayout, ImageLoader(context, sdkInstance).getAssetsPath(payload.campaignId))
        handleBackPress(containerLayout)
        return containerLayout

    }

    /** Handles back press to dismiss the in-app message.
     * This method sets up listeners to detect back button presses and dismiss the in-app message accordingly.
     * @param container The view that acts as the container for the in-app message.
     */
    private fun handleBackPress(container: View) {
        sdkInstance.logger.log { "$logTag handleBackPress() : " }
        // The container must be focusable and hold focus to receive key events; without this the
        // back-key listener never fires.
        container.isClickable = true
        container.isFocusable = true
        container.isFocusableInTouchMode = true
        container.requestFocus()
        container.setOnFocusChangeListener { view, hasFocus ->
            onFocusChange(view, hasFocus)
        }
        container.setOnKeyListener { view, keyCode, event ->
            onKey(view, keyCode, event)
        }
    }

    private fun onFocusChange(view: View, hasFocus: Boolean) {
        sdkInstance.logger.log {
            "$logTag handleBackPress(): onFocusChanged() : id: ${view.id}" + " hasFocus:$hasFocus focusId: ${
                view.findFocus()?.id
            }"
        }
    }

    private fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        try {
            sdkInstance.logger.log { "$logTag handleBackPress() : onKey() : $keyCode ${event.action}" }
            // Only ACTION_DOWN of the back key dismisses the in-app; returning true consumes it so
            // the activity does not also handle back. The matching ACTION_UP returns false.
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                sdkInstance.logger.log { "$logTag handleBackPress() : on back button pressed" }
                dismissInApp()
                return true
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$logTag handleBackPress(): onKey() : " }
        }
        return false
    }

    /**
     * Dismisses the current HTML in-app message.
     */
    private fun dismissInApp() {
        // Nothing is dismissed if the container was never created, for example because the asset
        // download failed.
        val containerView = getContainerView() ?: return
        val activity = InAppActivityTracker.requireActivity()
        InAppDismisser(activity, sdkInstance).handleDismiss(
            containerView, ActionEvent(ActionType.DISMISS), payload
        )
    }
}
