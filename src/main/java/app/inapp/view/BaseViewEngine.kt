package app.inapp.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.moengage.inapp.internal.InAppActivityTracker
import inapp.model.CampaignPayload
import inapp.model.Spacing
import inapp.model.ViewCreationMeta
import inapp.sync.SdkComponentCache
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import model.SdkInstance
import utils.SdkCoreUtils

/**
 * Base class for view engines that build in-app views.
 *
 * This class holds the view creation metadata, the context and the campaign payload
 * and provides common functionality like window insets handling and navigation bar adjustment.
 *
 * @property context Android context used for view creation and resource access
 * @property campaignPayload The campaign payload containing in-app message data
 * @property viewCreationMeta Metadata containing device dimensions and system bar heights
 */
internal abstract class BaseViewEngine(
    val context: Context,
    val campaignPayload: CampaignPayload,
    val viewCreationMeta: ViewCreationMeta
) {

    private val logTag = "InApp_8.8.0_BaseViewEngine"

    /**
     * Sets container margins to prevent overlapping with system UI elements like the nav bar in landscape mode.
     * This method ensures the container is properly positioned when the device is in landscape orientation.
     */
    internal fun setContainerMargin(
        sdkInstance: SdkInstance,
        containerLayout: RelativeLayout
    ) {
        try {
            sdkInstance.logger.log {
                "$logTag setContainerMargin(): ViewCreationMeta : $viewCreationMeta"
            }
            // Margins are only applied in landscape; in portrait the container keeps the margins
            // already set on its layout params.
            if (!SdkCoreUtils.isLandscapeMode(context)) {
                sdkInstance.logger.log { "$logTag setContainerMargin(): Setting Margin not required in Portrait Mode" }
                return
            }
            // Insets are read from the current activity's decor view, so without a tracked
            // activity no listener is installed and the margins stay unchanged.
            val activity = InAppActivityTracker.getCurrentActivity() ?: run {
                sdkInstance.logger.log { "$logTag setContainerMargin() : Activity is null, returning" }
                return
            }
            val rootView = activity.window.decorView
            // The listener is registered rather than run once, so the margins are recomputed every
            // time insets are dispatched, for example after a rotation.
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
                applyWindowInsets(containerLayout, sdkInstance, view, windowInsets)
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$logTag setContainerMargin(): " }
        }
    }

    private fun applyWindowInsets(
        containerLayout: RelativeLayout,
        sdkInstance: SdkInstance,
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        val spacing: Spacing = when {
            // When the right inset is non-zero the navigation bar height is applied as a right
            // margin; otherwise a non-zero left inset moves it to the left. The status bar height is
            // always kept as the top margin.
            systemBarInsets.right > 0 -> {
                Spacing(
                    left = 0,
                    right = viewCreationMeta.navigationBarHeight,
                    top = viewCreationMeta.statusBarHeight,
                    bottom = 0
                )
            }

            systemBarInsets.left > 0 -> {
                Spacing(
                    left = viewCreationMeta.navigationBarHeight,
                    right = 0,
                    top = viewCreationMeta.statusBarHeight,
                    bottom = 0
                )
            }

            else -> {
                Spacing(left = 0, right = 0, top = viewCreationMeta.statusBarHeight, bottom = 0)
            }
        }

        // The margins are only set if the container's layout params support margins; otherwise
        // this step is skipped without error.
        val layoutParams = containerLayout.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom)

        sdkInstance.logger.log { "$logTag setContainerMargin(): Updated InApp Container Margin dimensions : $spacing" }
        // The insets are handed back through ViewCompat.onApplyWindowInsets rather than consumed here, so the default
        // handling of the decor view still runs.
        return ViewCompat.onApplyWindowInsets(view, windowInsets)
    }

    internal fun reportPayloadFailure(
        payload: CampaignPayload,
        reason: String,
        sdkInstance: SdkInstance
    ) {
        SdkComponentCache.getStatsHandler(sdkInstance)
            .reportFailure(payload, reason)
    }
}
