/*
 * Finishes a resize to fullscreen. The builder adds one instance to each fullscreen AnimatorSet it
 * starts. When that set ends, this replaces the animated pixel heights with MATCH_PARENT, swaps
 * the visible resize button, detaches itself from the set and reports the end through the builder.
 */
package engine.builder.nudges

import enums.DisplayMode
import android.animation.Animator
import android.animation.AnimatorSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

internal class FullscreenAnimatorListener(
    private val builder: ResizeableNudgeBuilder,
    private val primaryContainer: RelativeLayout,
    private val mediaContainer: FrameLayout,
    private val fullscreenController: ImageView,
    private val minimiseController: ImageView,
    private val set: AnimatorSet,
    private val mediaView: View
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Android also calls onAnimationEnd after a cancel, so this end layout is applied in that
        // case too.
        val primaryContainerLayoutParams = (primaryContainer.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = gravity or Gravity.TOP
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        primaryContainer.layoutParams = primaryContainerLayoutParams

        // The media container must be attached, because its parent is cast to View; that parent's
        // height was driven frame by frame and now fills its own parent instead.
        mediaContainer.parent.let { parent ->
            val param = (parent as View).layoutParams
            param.height = ViewGroup.LayoutParams.MATCH_PARENT
            parent.layoutParams = param
        }

        fullscreenController.visibility = View.GONE
        minimiseController.visibility = View.VISIBLE

        set.removeListener(this)

        builder.notifyDisplaySizeChangeEnd(DisplayMode.FULLSCREEN)
        val mediaViewLayoutParams = mediaView.layoutParams as FrameLayout.LayoutParams
        mediaViewLayoutParams.gravity = Gravity.CENTER
        mediaView.layoutParams = mediaViewLayoutParams
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        // With the listener from handleBackgroundImage, a MINIMISED start makes the background
        // image visible while the media grows.
        builder.notifyDisplaySizeChangeStart(DisplayMode.MINIMISED)
    }
}
