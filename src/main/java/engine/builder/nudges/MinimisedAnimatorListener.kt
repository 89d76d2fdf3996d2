/*
 * Finishes a shrink to the minimised size. The builder adds one instance to each minimise
 * AnimatorSet. Before the first frame it re-applies the payload's layout gravity to the primary
 * container; at the end it swaps the visible resize button, detaches itself and recentres the
 * media view.
 */
package engine.builder.nudges

import app.inapp.view.WidgetStyleUtils
import enums.DisplayMode
import android.animation.Animator
import android.animation.AnimatorSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

internal class MinimisedAnimatorListener(
    private val builder: ResizeableNudgeBuilder,
    private val primaryContainer: RelativeLayout,
    private val minimiseController: ImageView,
    private val fullscreenController: ImageView,
    private val set: AnimatorSet,
    private val mediaView: View
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        minimiseController.visibility = View.GONE
        fullscreenController.visibility = View.VISIBLE

        set.removeListener(this)

        builder.notifyDisplaySizeChangeEnd(DisplayMode.MINIMISED)
        val minimizedLayoutParams = mediaView.layoutParams as FrameLayout.LayoutParams
        minimizedLayoutParams.gravity = Gravity.CENTER
        mediaView.layoutParams = minimizedLayoutParams
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        // Runs before the first frame, so the container shrinks toward its configured position;
        // the cast requires the primary container to sit in a FrameLayout.
        WidgetStyleUtils.setLayoutGravity(
            builder.widgetBuilderMeta.sdkInstance,
            primaryContainer.layoutParams as FrameLayout.LayoutParams,
            builder.widgetBuilderMeta.payload.position
        )
        // With the listener from handleBackgroundImage, a FULLSCREEN start hides the background
        // image before the shrink begins.
        builder.notifyDisplaySizeChangeStart(DisplayMode.FULLSCREEN)
    }

}
