/*
 * Builds the sized and positioned container for an HTML nudge, run by the inherited createInApp
 * once assets are downloaded. createPrimaryContainer sizes a RelativeLayout from the payload size
 * and device dimensions and queues the WebView setup on the UI thread. It then writes margins and
 * gravity into the same FrameLayout params object already set on the container. Margins come from
 * transformMarginForPosition, which converts the payload margin and adds status bar or navigation
 * bar height by position and orientation.
 */
package app.inapp.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.moengage.inapp.internal.InAppActivityTracker
import inapp.assets.ImageLoader
import inapp.exception.InAppRenderException
import inapp.model.Margin
import inapp.model.NudgePayload
import inapp.model.Spacing
import inapp.model.ViewCreationMeta
import inapp.model.enums.InAppPosition
import inapp.model.style.InAppSize
import inapp.utils.ViewUtils
import model.Dimensions
import model.SdkInstance
import utils.SdkCoreUtils

/**
 * View engine for HTML-based nudge notifications.
 *
 * This engine extends HtmlViewEngine to provide nudge-specific functionality
 * including dynamic dimension calculation, position-based margin adjustment.
 *
 * @property nudgePayload The HTML nudge payload containing nudge configuration
 * @property sdkInstance The SDK instance for context and configuration
 * @property viewCreationMeta The metadata required for creating views
 */
internal class HtmlNudgeViewEngine(
    context: Context,
    sdkInstance: SdkInstance,
    private val nudgePayload: NudgePayload,
    viewCreationMeta: ViewCreationMeta
) : HtmlViewEngine(
    context, sdkInstance, nudgePayload, viewCreationMeta
) {
    private val logTag = "InApp_8.8.0_HtmlNudgeViewEngine"

    /**
     * The container id comes from the payload, unlike the fixed id of the full-screen HTML in-app.
     */
    override fun createPrimaryContainer(): View {
        sdkInstance.logger.log { "$logTag createPrimaryContainer(): $viewCreationMeta" }
        val containerLayout = RelativeLayout(InAppActivityTracker.requireActivity())
        containerLayout.id = nudgePayload.containerId
        val dimens = calculateDimensions(nudgePayload.size, viewCreationMeta)
        sdkInstance.logger.log { "$logTag createPrimaryContainer(): Height: ${dimens.height} - Width: ${dimens.width}" }
        // FrameLayout params are used because gravity is set on them below; margins and gravity
        // mutate this object after it is assigned, so no second assignment is needed.
        val layoutParams = FrameLayout.LayoutParams(
            dimens.width, dimens.height
        )
        containerLayout.layoutParams = layoutParams
        // runOnUiThread runs the block at once on the UI thread but otherwise posts it, so the
        // WebView may be added before or after this method returns.
        setUpWebViewAsync(
            containerLayout, ImageLoader(context, sdkInstance).getAssetsPath(payload.campaignId)
        )
        setNudgeContainerMargin(sdkInstance, layoutParams)
        layoutParams.gravity = WidgetStyleUtils.getLayoutGravity(
            sdkInstance,
            nudgePayload.position
        )
        return containerLayout
    }

    /**
     * Width is converted against the device width and height against the device height, each
     * through ViewUtils.transformViewDimension.
     */
    private fun calculateDimensions(inAppSize: InAppSize, viewCreationMeta: ViewCreationMeta) =
        Dimensions(
            ViewUtils.transformViewDimension(
                inAppSize.width,
                viewCreationMeta.deviceDimensions.width
            ),
            ViewUtils.transformViewDimension(
                inAppSize.height,
                viewCreationMeta.deviceDimensions.height
            )
        )


    /**
     * Any failure, including the exception for an unsupported position, is logged and swallowed,
     * so the params keep no margins while gravity is still set afterwards.
     */
    private fun setNudgeContainerMargin(sdkInstance: SdkInstance, containerLayoutParams: FrameLayout.LayoutParams) {
        try {
            sdkInstance.logger.log { "$logTag setContainerMargin(): ViewCreationMeta : $viewCreationMeta" }
            val spacing = transformMarginForPosition(
                nudgePayload.size.margin, nudgePayload.position
            )
            sdkInstance.logger.log { "$logTag setContainerMargin(): Transformed Margin Spacing : $spacing" }
            containerLayoutParams.setMargins(spacing.left, spacing.top, spacing.right, spacing.bottom)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$logTag setContainerMargin(): " }
        }

    }

    /**
     * @param margin Nudge Margin configuration for a device.
     * @param position Position of the widget on the screen.
     */
    fun transformMarginForPosition(
        margin: Margin, position: InAppPosition
    ): Spacing {
        val spacing = ViewUtils.transformMargin(viewCreationMeta.deviceDimensions, margin)
        sdkInstance.logger.log { "$logTag transformMarginForInAppPosition() : Position: $position, Margin: $margin" }
        sdkInstance.logger.log { "$logTag transformMarginForInAppPosition() : widgetBuilderMeta.viewCreationMeta: $viewCreationMeta" }
        // In landscape the navigation bar height goes to a side margin and bottom gets nothing; in
        // portrait it is reversed.
        val navBarMargin = if (SdkCoreUtils.isLandscapeMode(context)) viewCreationMeta.navigationBarHeight
        else 0
        val bottomMargin = if (SdkCoreUtils.isLandscapeMode(context)) 0
        else viewCreationMeta.navigationBarHeight

        // Example, landscape, nav bar 100, status bar 50, converted margin 10/20/10/20
        // (left/top/right/bottom): TOP gives left 110, top 70; BOTTOM gives right 110, bottom 20.
        // In portrait BOTTOM gives bottom 120. Positions other than these four throw.
        val transformedSpacing = when (position) {
            InAppPosition.TOP -> {
                Spacing(
                    left = spacing.left + navBarMargin,
                    right = spacing.right,
                    top = spacing.top + viewCreationMeta.statusBarHeight,
                    bottom = spacing.bottom
                )
            }

            InAppPosition.BOTTOM, InAppPosition.BOTTOM_LEFT, InAppPosition.BOTTOM_RIGHT -> {
                Spacing(
                    left = spacing.left,
                    right = spacing.right + navBarMargin,
                    top = spacing.top,
                    bottom = spacing.bottom + bottomMargin
                )
            }

            else -> throw InAppRenderException("Unsupported InApp position: $position")
        }
        return transformedSpacing
    }
}
