/*
 * Builds the tappable close icon for an in-app view as an ImageView. The bitmap is loaded through
 * ImageLoader from the component text for this campaign id, and a bundled resource is used when
 * the text is null or loading gives null. The bitmap is scaled to a square icon that sits inside a
 * larger square tap target with equal padding on every side. All sizes are fixed values multiplied
 * by the context's density.
 */
package inapp.widget

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.inapp.view.WidgetStyleUtils
import inapp.InAppResources
import inapp.assets.ImageLoader
import inapp.model.InAppWidget
import inapp.model.Spacing
import inapp.model.ViewBuildContext
import inapp.types.Orientation
import model.Dimensions

/**
 * Creates the close button widget.
 */
internal class CloseButtonWidgetBuilder(widgetBuilderMeta: ViewBuildContext) :
    WidgetBuilder(widgetBuilderMeta) {

    private val tag = "InApp_8.8.0_CloseButtonWidget"

    fun create(widget: InAppWidget, parentOrientation: Orientation, toExclude: Dimensions): View {
        meta.sdkInstance.logger.log { "$tag create() : Will create close button.$widget" }

        // A null component text skips loading entirely and leaves bitmap null.
        var bitmap = widget.component.text?.let {
            ImageLoader(meta.context, meta.sdkInstance)
                .load(meta.context, it, meta.campaign.campaignId)
        }

        if (bitmap == null) {
            // decodeResource can itself return null, which is why the scaling step below checks
            // again.
            bitmap = BitmapFactory.decodeResource(meta.context.resources, InAppResources.CLOSE_BUTTON_ICON)
        }

        // At density 2.0 the tap target is 84×84 px and the icon is 48 px. toInt truncates, so at
        // density 1.5 the target is 63 px.
        val closeButtonTapTargetDimension = Dimensions(
            (42 * meta.density).toInt(),
            (42 * meta.density).toInt()
        )

        val closeButtonSize = (24 * meta.density).toInt()

        val view = ImageView(meta.context)
        if (bitmap != null) {
            meta.sdkInstance.logger.log { "$tag create(): scaling close button." }
            bitmap = WidgetStyleUtils.resizeBitmap(
                bitmap,
                Dimensions(closeButtonSize, closeButtonSize)
            )
        }

        view.setImageBitmap(bitmap)

        val params = RelativeLayout.LayoutParams(
            closeButtonTapTargetDimension.width,
            closeButtonTapTargetDimension.height
        )

        // At density 2.0 this is 12 px per side, leaving 60 px of the 84 px target for the 48 px
        // icon.
        val padding = (6 * meta.density).toInt()
        val paddingSpacing = Spacing(padding, padding, padding, padding)

        view.setPadding(
            paddingSpacing.left,
            paddingSpacing.top,
            paddingSpacing.right,
            paddingSpacing.bottom
        )

        view.layoutParams = params
        // Marks the view as clickable; no click listener is attached in this method.
        view.isClickable = true

        meta.sdkInstance.logger.log { "$tag create() : widget: $widget creation completed" }
        return view
    }
}
