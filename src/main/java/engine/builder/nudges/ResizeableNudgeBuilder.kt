/*
 * Gives resizable nudges a toggle between a minimised and a fullscreen media size, animated by
 * changing layout params, plus visibility handling for the audio buttons, the media controller and
 * a background image. addScreenControllers installs two stacked buttons. A click builds an
 * AnimatorSet of two parallel 0-to-1 animators: one resizes the container chain (media container,
 * its parent, the primary container) and one resizes the media view. The click then attaches a
 * per-click listener class that settles the layout at the end. Each resize reports its start and
 * end through notifyDisplaySizeChangeStart/End to the single displaySizeChangeListener slot, which
 * handleBackgroundImage fills.
 */
package engine.builder.nudges

import inapp.model.ViewBuildContext
import style.ContainerStyle
import enums.DisplayMode
import model.Dimensions
import listeners.DisplaySizeChangeListener
import inapp.sync.InAppUtils
import app.inapp.view.WidgetStyleUtils
import inapp.utils.ViewUtils
import inapp.exception.InAppRenderException
import inapp.R
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

internal abstract class ResizeableNudgeBuilder(widgetBuilderMeta: ViewBuildContext) : NudgeBuilder(widgetBuilderMeta) {

    /**
     * Set to the requested mode right after the resize set starts, not when it ends, so during an
     * animation it already holds the target; reading it before any click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentDisplaySize: DisplayMode
    /**
     * Single slot: each handleBackgroundImage call replaces whatever listener was here, and while
     * it is null resize notifications are dropped.
     */
    var displaySizeChangeListener: DisplaySizeChangeListener? = null
    private val logTag = "InApp_8.8.0_ResizeableNudgeBuilder"

    /**
     * Open so subclasses can extend it; both notifiers are called from the two animator listener
     * classes, not from this class itself.
     */
    open fun notifyDisplaySizeChangeStart(displaySize: DisplayMode) {
        displaySizeChangeListener?.onDisplaySizeChangeStart(displaySize)
    }

    open fun notifyDisplaySizeChangeEnd(displaySize: DisplayMode) {
        displaySizeChangeListener?.onDisplaySizeChangeEnd(displaySize)
    }

    /**
     * Combined with the modes the two animator listeners report, the image is shown only in
     * fullscreen. Growing sends start(MINIMISED) then end(FULLSCREEN), leaving it VISIBLE.
     * Shrinking sends start(FULLSCREEN) then end(MINIMISED), hiding it at both steps.
     */
    protected fun handleBackgroundImage(containerStyle: ContainerStyle, imageView: ImageView) {
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag handleBackgroundImageForResizeableNudge() : " }

        // Matches the starting state to that rule; a null or FULLSCREEN size leaves the current
        // visibility untouched.
        if (containerStyle.displaySize == DisplayMode.MINIMISED)
            imageView.visibility = View.GONE

        displaySizeChangeListener = object : DisplaySizeChangeListener {
            override fun onDisplaySizeChangeStart(currentDisplaySize: DisplayMode) {
                widgetBuilderMeta.sdkInstance.logger.log { "$logTag handleBackgroundImageForResizeableNudge() : onDisplaySizeChangeStart(): currentDisplaySize: $currentDisplaySize" }
                imageView.visibility = if (currentDisplaySize == DisplayMode.MINIMISED) View.VISIBLE else View.GONE
            }

            override fun onDisplaySizeChangeEnd(currentDisplaySize: DisplayMode) {
                widgetBuilderMeta.sdkInstance.logger.log { "$logTag handleBackgroundImageForResizeableNudge() : onDisplaySizeChangeEnd(): currentDisplaySize: $currentDisplaySize" }
                // A FULLSCREEN end changes nothing, so the visibility set at the start of the grow
                // stays.
                if (currentDisplaySize == DisplayMode.MINIMISED)
                    imageView.visibility = View.GONE
            }

        }

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag handleBackgroundImageForResizeableNudge() : completed" }
    }

    /**
     * Exactly one of the two buttons is visible after this call.
     */
    protected fun handleAudioController(isMute: Boolean, audioOffButton: View, audioOnButton: View) {
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag handleAudioController(): isMute=$isMute" }

        if (isMute) {
            audioOffButton.visibility = View.VISIBLE
            audioOnButton.visibility = View.GONE
        } else {
            audioOffButton.visibility = View.GONE
            audioOnButton.visibility = View.VISIBLE
        }
    }

    protected fun showMediaController(controllerView: View, autoHide: Boolean) {
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag showMediaController(): " }

        // The early return keeps a repeat call from replaying the slide-up and from posting a
        // second auto-hide.
        if (controllerView.visibility == View.VISIBLE) return

        AnimationUtils.loadAnimation(widgetBuilderMeta.context, R.anim.slide_up_for_controller_container).let {
            it.duration = 300
            // fillAfter keeps the view at the animation's final position after it finishes.
            it.fillAfter = true
            controllerView.animation = it
        }

        controllerView.visibility = View.VISIBLE

        // The hide is posted 1500 ms after this call, so with the 300 ms slide-up the controller
        // rests for about 1200 ms. If posting fails, the failure is logged at level 1 and the
        // controller stays shown.
        if (autoHide)
            try {
                controllerView.postDelayed({
                    hideMediaController(controllerView)
                }, (1500L))
            } catch (ex: Throwable) {
                widgetBuilderMeta.sdkInstance.logger.log(1, ex) { "$logTag showMediaController(): " }
            }

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag showMediaController(): completed" }
    }

    private fun hideMediaController(controllerView: View) {

        // An already hidden view has nothing to slide down, which also makes the posted hide do
        // nothing if the view was hidden first.
        if (controllerView.visibility == View.GONE) return

        AnimationUtils.loadAnimation(widgetBuilderMeta.context, R.anim.slide_down_for_controller_container).let {
            it.duration = 300
            // Without fillAfter, no transformation from the slide-down remains once it ends.
            it.fillAfter = false
            controllerView.animation = it
        }

        controllerView.visibility = View.GONE
    }

    /**
     * Both buttons share the same END|BOTTOM slot in controllerContainer and only one is visible
     * at a time; each click handler receives both, so the end-of-animation listener can swap them.
     * If an icon bitmap can't be loaded, createControllerButton throws IllegalStateException
     * before either button is added.
     */
    protected fun addScreenControllers(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: Dimensions,
        displaySize: DisplayMode,
        controllerContainer: FrameLayout,
        mediaView: View
    ) {
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag addScreenControllers(): Will try to add displaySize controllers to media controller" }

        val fullscreenButton = createControllerButton(Gravity.END or Gravity.BOTTOM, R.drawable.fullscreen_icon)
        val minimizeButton = createControllerButton(Gravity.END or Gravity.BOTTOM, R.drawable.minimised_icon)

        fullscreenButton.setOnClickListener {
            onFullscreenClicked(primaryContainer, mediaContainer, mediaDimension, mediaView, fullscreenButton, minimizeButton, it)
        }

        controllerContainer.addView(fullscreenButton)

        minimizeButton.setOnClickListener {
            onMinimisedClicked(primaryContainer, mediaContainer, mediaDimension, mediaView, minimizeButton, fullscreenButton, it)
        }

        controllerContainer.addView(minimizeButton)

        //Adding initial view state
        when (displaySize) {
            DisplayMode.FULLSCREEN -> {
                minimizeButton.visibility = View.VISIBLE
                fullscreenButton.visibility = View.GONE
            }
            DisplayMode.MINIMISED -> {
                minimizeButton.visibility = View.GONE
                fullscreenButton.visibility = View.VISIBLE
            }
        }

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag addScreenControllers(): displaySize controllers added successfully. Default displaySize: $displaySize" }
    }

    private fun onFullscreenClicked(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: Dimensions,
        mediaView: View,
        fullscreenController: ImageView,
        minimiseController: ImageView,
        clickedView: View
    ) {
        val displaySize = DisplayMode.FULLSCREEN
        // Each click builds a fresh AnimatorSet and listener; the listener is given the set so it
        // can remove itself when the set ends.
        val set = buildResizeAnimatorSet(primaryContainer, mediaContainer, mediaDimension, displaySize, mediaView)
        set.addListener(
            FullscreenAnimatorListener(
                this,
                primaryContainer,
                mediaContainer,
                fullscreenController,
                minimiseController,
                set,
                mediaView
            )
        )
        set.start()
        currentDisplaySize = displaySize
    }

    private fun onMinimisedClicked(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: Dimensions,
        mediaView: View,
        minimiseController: ImageView,
        fullscreenController: ImageView,
        clickedView: View
    ) {
        val displaySize = DisplayMode.MINIMISED
        // Same flow as the fullscreen click, except the listener class differs and takes the
        // buttons in the opposite order.
        val set = buildResizeAnimatorSet(primaryContainer, mediaContainer, mediaDimension, displaySize, mediaView)
        set.addListener(
            MinimisedAnimatorListener(
                this,
                primaryContainer,
                minimiseController,
                fullscreenController,
                set,
                mediaView
            )
        )
        set.start()
        currentDisplaySize = displaySize
    }

    /**
     * Builds a square button 48 density-scaled units wide with 8 units of padding on every side,
     * truncated to whole pixels; at densityScale 2.75 that is 132 px with 22 px padding. A null
     * bitmap throws IllegalStateException to the caller.
     */
    private fun createControllerButton(gravity: Int, iconId: Int): ImageView {
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getControllerButton() : " }

        val bitmap = WidgetStyleUtils.getBitmapFromResource(widgetBuilderMeta.sdkInstance, widgetBuilderMeta.context, iconId)
            ?: throw IllegalStateException("getControllerButton() : Couldn't create controller button, imageBitmap is null.")


        val mediaController = ImageView(widgetBuilderMeta.context)

        val mediaControllerSize = (48 * widgetBuilderMeta.densityScale).toInt()
        val mediaControllerDimension = Dimensions(mediaControllerSize, mediaControllerSize)

        mediaController.setImageBitmap(bitmap)


        val controllerParams = FrameLayout.LayoutParams(mediaControllerDimension.width, mediaControllerDimension.height)
        controllerParams.gravity = gravity
        val mediaControllerPadding = (8 * widgetBuilderMeta.densityScale).toInt()
        mediaController.setPadding(
            mediaControllerPadding,
            mediaControllerPadding,
            mediaControllerPadding,
            mediaControllerPadding
        )
        mediaController.layoutParams = controllerParams
        mediaController.isClickable = true

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getControllerButton() : completed" }

        return mediaController
    }


    /**
     * Re-read on every access; the cast throws ClassCastException if the payload's primary
     * container style is of another type.
     */
    val containerStyle: ContainerStyle get() = widgetBuilderMeta.payload.primaryContainer.style as ContainerStyle

    /**
     * Throws InAppRenderException instead of returning null when the style has no displaySize.
     */
    @get:Throws(InAppRenderException::class)
    val primaryDisplaySize: DisplayMode
        get() = containerStyle.displaySize ?: throw InAppRenderException("'displaySize' is not defined for primary container.")


    /**
     * Captures the start and end sizes once, at click time, and never recomputes them while the
     * set runs. The container animates from its current layout size to the style's fullscreen or
     * minimised size, while the media view animates between aspect-fitted versions of those sizes.
     */
    private fun buildResizeAnimatorSet(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: Dimensions,
        displaySize: DisplayMode,
        mediaView: View
    ): AnimatorSet {
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getResizeValueAnimator(): will try build animator according to displaySize=$displaySize" }

        val primaryContainer = widgetBuilderMeta.payload.primaryContainer

        val initialDimension = Dimensions(primaryContainerLayout.layoutParams.width, primaryContainerLayout.layoutParams.height)
        // WRAP_CONTENT has no pixel height to start from, so the measured height is
        // used instead.
        if (initialDimension.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            initialDimension.height = InAppUtils.getViewDimensions(primaryContainerLayout).height
        }
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getResizeValueAnimator(): initial view dimension=$initialDimension" }

        val fullScreenMediaDimension = ViewUtils.getFullScreenViewDimensions(widgetBuilderMeta.viewCreationMeta, primaryContainer.style)
        // Keeps the media's aspect ratio at the fullscreen width using Int arithmetic, which
        // truncates: 1280x720 media at width 1080 gives 720*1080/1280 = 607. A media width of zero
        // throws ArithmeticException.
        fullScreenMediaDimension.height = (mediaDimension.height * fullScreenMediaDimension.width) / mediaDimension.width
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getResizeValueAnimator(): fullscreen video dimension=$fullScreenMediaDimension" }


        val minimisedMediaDimension = ViewUtils.getMinimisedViewDimensions(widgetBuilderMeta.viewCreationMeta.deviceDimensions, primaryContainer.style)
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getResizeValueAnimator(): minimised video dimension=$minimisedMediaDimension" }
        // Applies the same aspect fit at the minimised width; for example, 1280x720 media at width
        // 360 gives a height of 202.
        minimisedMediaDimension.height = (mediaDimension.height * minimisedMediaDimension.width) / mediaDimension.width


        // The container heads for the style's size as returned, while the media view uses the
        // aspect-fitted sizes above.
        val targetDimension = when (displaySize) {
            DisplayMode.FULLSCREEN -> ViewUtils.getFullScreenViewDimensions(widgetBuilderMeta.viewCreationMeta, primaryContainer.style)
            DisplayMode.MINIMISED -> ViewUtils.getMinimisedViewDimensions(widgetBuilderMeta.viewCreationMeta.deviceDimensions, primaryContainer.style)
        }
        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getResizeValueAnimator(): target view dimension=$targetDimension" }

        // Both animators only produce a fraction from 0 to 1; the update listeners turn that
        // fraction into sizes.
        val containerAnimation = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                onContainerAnimationUpdate(
                    primaryContainerLayout,
                    mediaContainer,
                    initialDimension,
                    targetDimension,
                    displaySize,
                    it
                )
            }
        }

        val mediaAnimation = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                onMediaAnimationUpdate(displaySize, mediaView, minimisedMediaDimension, fullScreenMediaDimension, it)
            }
        }

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag getResizeValueAnimator(): completed" }

        // Duration and interpolator set on the set apply to both children, so they share the 300
        // ms easing and stay in step.
        return AnimatorSet().apply {
            playTogether(containerAnimation, mediaAnimation)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
        }
    }

    private fun onContainerAnimationUpdate(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        initialDimension: Dimensions,
        targetDimension: Dimensions,
        displaySize: DisplayMode,
        animator: ValueAnimator
    ) {
        updateContainerAnimatedDimension(
            primaryContainerLayout,
            mediaContainer,
            initialDimension,
            targetDimension,
            animator.animatedFraction,
            displaySize
        )
    }

    private fun onMediaAnimationUpdate(
        displaySize: DisplayMode,
        mediaView: View,
        minimisedMediaDimension: Dimensions,
        fullScreenMediaDimension: Dimensions,
        animator: ValueAnimator
    ) {
        // The direction depends only on the requested mode: growing always starts from the
        // minimised size and shrinking from the fullscreen one, whatever size the media view has
        // at that moment.
        when (displaySize) {
            DisplayMode.FULLSCREEN ->
                updateViewAnimatedDimension(mediaView, minimisedMediaDimension, fullScreenMediaDimension, animator.animatedFraction)
            DisplayMode.MINIMISED ->
                updateViewAnimatedDimension(mediaView, fullScreenMediaDimension, minimisedMediaDimension, animator.animatedFraction)
        }
    }

    /**
     * Uses linear interpolation truncated to Int: going from 360x202 toward 1080x1920 at fraction
     * 0.25 gives 540 by 631.
     */
    private fun updateContainerAnimatedDimension(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        initialDimension: Dimensions,
        targetDimension: Dimensions,
        fraction: Float,
        displaySize: DisplayMode
    ) {

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag updateContainerAnimatedDimension(): will update the dimension for fraction=$fraction and animating to displaySize: $displaySize" }

        val currentWidth = (initialDimension.width + ((targetDimension.width - initialDimension.width) * fraction)).toInt()
        val currentHeight = (initialDimension.height + ((targetDimension.height - initialDimension.height) * fraction)).toInt()

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag updateContainerAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight" }

        // These params are changed in place and not reassigned here, so the new sizes apply at the
        // next layout pass.
        val layoutParams = mediaContainer.layoutParams
        layoutParams.width = currentWidth
        layoutParams.height = currentHeight

        val frameLayout = mediaContainer.parent as View
        val frameLayoutLayoutParams = frameLayout.layoutParams
        frameLayoutLayoutParams.width = currentWidth
        // In fullscreen the parent and the primary container follow the animated height; when
        // minimising they wrap their content, so they follow the media container's shrinking
        // height.
        if (displaySize == DisplayMode.FULLSCREEN) {
            frameLayoutLayoutParams.height = currentHeight
        } else {
            frameLayoutLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val primaryContainerParams = primaryContainerLayout.layoutParams
        primaryContainerParams.width = currentWidth
        if (displaySize == DisplayMode.FULLSCREEN) {
            primaryContainerParams.height = currentHeight
        } else {
            primaryContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag updateContainerAnimatedDimension(): updated dimensions for fraction=$fraction and animating to displaySize: $displaySize" }
    }

    private fun updateViewAnimatedDimension(view: View, initialDimension: Dimensions, targetDimension: Dimensions, fraction: Float) {

        // Uses the same linear interpolation as the container; halfway from 360x202 to 1080x607
        // gives 720x404.
        val currentWidth = (initialDimension.width + ((targetDimension.width - initialDimension.width) * fraction)).toInt()
        val currentHeight = (initialDimension.height + ((targetDimension.height - initialDimension.height) * fraction)).toInt()

        widgetBuilderMeta.sdkInstance.logger.log { "$logTag updateViewAnimatedDimension(): currentWidth= $currentWidth currentHeight=$currentHeight" }

        // Requires the media view to sit in a FrameLayout; reassigning the params requests a new
        // layout each frame, and CENTER keeps the view centred as it resizes.
        val layoutParams = (view.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
            width = currentWidth
            height = currentHeight
        }
        view.layoutParams = layoutParams
    }
}
