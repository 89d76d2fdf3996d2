/*
 * Turns an in-app button widget description into a configured Android Button. A single create call
 * applies the component text and the ButtonStyle's text size, colour and optional font. It then
 * derives a pixel size from the campaign dimensions, raising the height to the style's minimum
 * when the measured button is shorter, and narrows non-intrusive campaigns. Layout params,
 * margins, background and gravity follow. Buttons with a focus style are handed to the
 * constructor-supplied updateStartFocusView callback, and all context comes from the
 * ViewBuildContext held by the WidgetBuilder base.
 */
package inapp.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import app.inapp.view.WidgetStyleUtils
import inapp.measure.ViewMeasureUtils
import inapp.model.InAppWidget
import inapp.model.ViewBuildContext
import inapp.style.ButtonStyle
import inapp.types.Orientation
import inapp.sync.InAppUtils
import inapp.utils.ViewUtils
import model.Dimensions
import utils.SdkCoreUtils

/**
 * Build [Button] widget.
 */
internal class ButtonWidgetBuilder(
    widgetBuilderMeta: ViewBuildContext,
    val updateStartFocusView: (Button) -> Unit,
) : WidgetBuilder(widgetBuilderMeta) {

    /**
     * Prefix for every log line written by this builder.
     */
    private val tag = "InApp_8.8.0_ButtonWidget"

    /**
     * The steps run in a fixed order: the text, font and padding must be on the button before it
     * is measured, and the final dimensions must be settled before the layout params are built
     * from them.
     */
    fun create(
        widget: InAppWidget,
        parentOrientation: Orientation,
        toExclude: Dimensions
    ): View {
        meta.sdkInstance.logger.log { " $tag create() : Will create button widget: $widget" }
        val button = Button(meta.context)
        applyText(button, widget.component)
        // The cast throws ClassCastException if the component carries any other style type.
        val style = widget.component.style as ButtonStyle
        meta.sdkInstance.logger.log { " $tag create() : Style: $style" }

        button.textSize = style.textStyle.size
        button.setTextColor(WidgetStyleUtils.textColor(meta.sdkInstance, style))
        // getIdentifier returns 0 when the app has no font resource with this name, so the check
        // below keeps the default typeface in that case.
        val fontId = meta.context.resources.getIdentifier(
            style.textStyle.fontName,
            "font",
            meta.context.packageName
        )
        if (fontId > 0) {
            button.typeface = ResourcesCompat.getFont(meta.context, fontId)
        }

        val defaultDimension = ViewUtils.campaignDimensions(
            meta.viewCreationMeta.deviceDimensions,
            widget.component.style
        )
        meta.sdkInstance.logger.log { " $tag create() : Campaign Dimension: $defaultDimension" }
        val padding = ViewUtils.padding(style.padding, meta.viewCreationMeta.deviceDimensions)
        meta.sdkInstance.logger.log { " $tag create() : Padding: $padding" }
        button.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        // Measures the button with its text, typeface and padding already applied, so the result
        // reflects its real content height.
        val calculatedDimension = ViewMeasureUtils.measure(button)
        meta.sdkInstance.logger.log { " $tag create() : Calculated Dimensions: $calculatedDimension" }
        val minHeight = SdkCoreUtils.dpToPx(meta.context, style.minHeight)
        meta.sdkInstance.logger
            .log { " $tag create() : Minimum height for widget: $minHeight" }
        // Only the minimum height can override the campaign height; the measured size is never
        // used directly. For example, minHeight 48 px and measured 40 px gives height 48, while
        // measured 60 px keeps the campaign-derived height.
        if (minHeight > calculatedDimension.height) {
            defaultDimension.height = minHeight
        }

        // For example, a campaign width of 600 px with toExclude.width 100 px leaves 500 px.
        if (meta.campaign.displayType == "NON_INTRUSIVE") {
            defaultDimension.width -= toExclude.width
        }
        meta.sdkInstance.logger.log { " $tag create() : Final Dimensions: $defaultDimension" }
        // flex width
        val params = if (InAppUtils.inAppConfig(meta.campaign).layoutOverride != null) {
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                defaultDimension.height
            )
        } else {
            LinearLayout.LayoutParams(defaultDimension.width, defaultDimension.height)
        }
        // Applies the orientation-dependent style settings before the margins are set on the same
        // params object.
        WidgetStyleUtils.applyLayoutParams(params, parentOrientation, style)

        val margin = ViewUtils.margin(meta.viewCreationMeta.deviceDimensions, style.margin)
        params.setMargins(margin.left, margin.top, margin.right, margin.bottom)
        button.layoutParams = params

        WidgetStyleUtils.setBackground(
            button,
            WidgetStyleUtils.buildBackground(meta.sdkInstance, meta.density, style)
        )

        // A known alignment is OR-ed with CENTER, and a null result falls back to CENTER alone.
        WidgetStyleUtils.gravity(style.alignment)?.let {
            button.gravity = Gravity.CENTER or it
        } ?: run {
            button.gravity = Gravity.CENTER
        }

        // The button is registered as a focus start view only when the style defines focus
        // styling.
        if (style.focusStyle != null) {
            updateStartFocusView(button)
        }

        return button
    }
}
