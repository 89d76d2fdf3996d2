/*
 * Lays out a RelativeLayout sized and positioned for the display mode, with a cropped background
 * image at the bottom. Above it sits a frame that holds a black media box with the image scaled to
 * the container width, plus a hidden controller layer. Tapping the media shows that layer, and
 * addScreenControllers receives the views and the media size. The close button, when the campaign
 * has one, reports the whole container to onClose.
 */
package engine.builder.nudges

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.inapp.view.WidgetStyleUtils
import app.inapp.view.addCloseButton
import enums.DisplayMode
import inapp.assets.ImageLoader
import inapp.exception.InAppRenderException
import inapp.model.ViewBuildContext
import inapp.utils.ViewUtils
import model.Dimensions

/**
 * Builds a resizeable nudge around the campaign's MEDIA widget (an image): the media in its
 * container, the controller container with the fullscreen / minimise buttons, the optional
 * background image and close button.
 */
internal class MediaNudgeBuilder(widgetBuilderMeta: ViewBuildContext) : ResizeableNudgeBuilder(widgetBuilderMeta) {

    private val logTag = "InApp_8.8.0_MediaNudgeBuilder"

    @Throws(InAppRenderException::class)
    fun build(onClose: (View) -> Unit): View {
        val meta = widgetBuilderMeta
        val displaySize = primaryDisplaySize
        val style = containerStyle
        val payload = meta.payload
        val imageLoader = ImageLoader(meta.context, meta.sdkInstance)
        // Only the first MEDIA widget counts, and its component text is loaded as an image for the
        // campaign. A missing widget, missing text or a null from the loader leaves bitmap null.
        val bitmap = payload.primaryContainer.widgets.firstOrNull { it.type == "MEDIA" }?.component?.text
            ?.let { imageLoader.load(meta.context, it, payload.campaignId) }
        // Without the media its size is unknown; 16:9 keeps the layout until it is.
        val mediaDimension = if (bitmap != null && bitmap.width > 0) Dimensions(bitmap.width, bitmap.height)
        else Dimensions(16, 9)
        // Any display size other than FULLSCREEN is laid out as minimised.
        val fullscreen = displaySize == DisplayMode.FULLSCREEN
        // The fullscreen size comes from the full view-creation data and style, while the
        // minimised size needs only the device dimensions and the style.
        val containerDimension = if (fullscreen) {
            ViewUtils.getFullScreenViewDimensions(meta.viewCreationMeta, style)
        } else {
            ViewUtils.getMinimisedViewDimensions(meta.viewCreationMeta.deviceDimensions, style)
        }
        meta.sdkInstance.logger.log { "$logTag build() : $displaySize, container: $containerDimension, media: $mediaDimension" }

        val primaryContainer = RelativeLayout(meta.context)
        // The width is the computed container width in both modes. The height fills the parent in
        // fullscreen and wraps the media when minimised.
        val params = FrameLayout.LayoutParams(
            containerDimension.width,
            if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        WidgetStyleUtils.setLayoutGravity(meta.sdkInstance, params, payload.position)
        // In fullscreen, TOP is OR-ed into whatever gravity the payload position set.
        if (fullscreen) params.gravity = params.gravity or Gravity.TOP
        primaryContainer.layoutParams = params
        WidgetStyleUtils.setBackground(
            primaryContainer,
            WidgetStyleUtils.buildBackground(meta.sdkInstance, meta.density, style)
        )

        val backgroundImage = ImageView(meta.context)
        backgroundImage.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        backgroundImage.scaleType = ImageView.ScaleType.CENTER_CROP
        // A URL that fails to load leaves the view empty. The view is still added, first, so it
        // draws beneath the media, and is then handed to handleBackgroundImage.
        style.backgroundImage?.let { url ->
            imageLoader.load(meta.context, url, payload.campaignId)?.let { backgroundImage.setImageBitmap(it) }
        }
        primaryContainer.addView(backgroundImage)
        handleBackgroundImage(style, backgroundImage)

        val mediaParent = FrameLayout(meta.context)
        mediaParent.layoutParams = RelativeLayout.LayoutParams(
            containerDimension.width,
            if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val mediaContainer = FrameLayout(meta.context)
        // The black box takes the full container size, so any space the scaled image leaves
        // uncovered shows black.
        mediaContainer.layoutParams = FrameLayout.LayoutParams(containerDimension.width, containerDimension.height)
        mediaContainer.setBackgroundColor(Color.BLACK)
        val mediaView = ImageView(meta.context)
        mediaView.scaleType = ImageView.ScaleType.FIT_XY
        mediaView.setImageBitmap(bitmap)
        // The height keeps the media's aspect ratio at the container width, using integer
        // division. Example: a 1920x1080 image in a 1000 px container gets 1080*1000/1920 = 562
        // px. The 16:9 fallback gives the same 562.
        mediaView.layoutParams = FrameLayout.LayoutParams(
            containerDimension.width,
            mediaDimension.height * containerDimension.width / mediaDimension.width,
            Gravity.CENTER
        )
        mediaContainer.addView(mediaView)
        mediaParent.addView(mediaContainer)

        val controllerContainer = FrameLayout(meta.context)
        controllerContainer.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Added after the media box, so when shown it covers the whole media parent above the
        // image.
        controllerContainer.visibility = View.GONE
        mediaParent.addView(controllerContainer)
        primaryContainer.addView(mediaParent)

        addScreenControllers(primaryContainer, mediaContainer, mediaDimension, displaySize, controllerContainer, mediaView)
        // A tap on the media passes true to showMediaController for the controller layer.
        mediaContainer.setOnClickListener { showMediaController(controllerContainer, true) }

        // Uses only the first CLOSE_BUTTON widget and adds it last, above the other children. The
        // callback hands onClose the whole container, not the button.
        payload.primaryContainer.widgets.firstOrNull { it.type == "CLOSE_BUTTON" }?.let { widget ->
            addCloseButton(meta, widget, Dimensions(0, 0), primaryContainer) { onClose(primaryContainer) }
        }
        return primaryContainer
    }
}
