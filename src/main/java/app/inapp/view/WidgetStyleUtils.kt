/*
 * Turns campaign style values into Android view settings: colours parsed from strings, gravities
 * from alignment and position enums, and background drawables with density-scaled borders. The
 * helpers keep no state, and the SdkInstance argument is used only for logging. A bad colour falls
 * back to a default, and a failed bitmap scale or decode returns null.
 */
package app.inapp.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import inapp.model.enums.InAppPosition
import inapp.style.Alignment
import inapp.style.ButtonStyle
import inapp.style.InAppStyle
import inapp.types.Orientation
import model.Dimensions
import model.SdkInstance

/**
 * Applies a campaign's style to native views.
 */
internal object WidgetStyleUtils {

    private const val TAG = "InApp_8.8.0_WidgetStyleUtils"

    fun textColor(sdkInstance: SdkInstance, style: ButtonStyle): Int =
        parseColor(sdkInstance, style.textStyle.color, Color.BLACK)

    /**
     * Centres the widget across the parent's orientation: horizontally in a vertical parent,
     * vertically in a horizontal one.
     */
    fun applyLayoutParams(params: LinearLayout.LayoutParams, parentOrientation: Orientation, style: InAppStyle) {
        params.gravity = when (parentOrientation) {
            Orientation.VERTICAL -> Gravity.CENTER_HORIZONTAL
            Orientation.HORIZONTAL -> Gravity.CENTER_VERTICAL
        }
    }

    /** Background colour plus the border; border width and radius are dp scaled by [density]. */
    fun buildBackground(sdkInstance: SdkInstance, density: Float, style: InAppStyle): Drawable {
        val drawable = GradientDrawable()
        // A missing or unparseable background colour gives a transparent fill.
        drawable.setColor(parseColor(sdkInstance, style.backgroundColor, Color.TRANSPARENT))
        style.border?.let {
            drawable.cornerRadius = (it.radius * density).toFloat()
            // A width of 0 or less draws no stroke but keeps the rounded corners; e.g. width 2 at
            // density 2.5 becomes a 5 px stroke.
            if (it.width > 0) {
                drawable.setStroke((it.width * density).toInt(), parseColor(sdkInstance, it.color, Color.BLACK))
            }
        }
        return drawable
    }

    fun setBackground(view: View, drawable: Drawable) {
        view.background = drawable
    }

    fun gravity(alignment: Alignment): Int? =
        when (alignment) {
            Alignment.START -> Gravity.START
            Alignment.END -> Gravity.END
            Alignment.CENTER -> Gravity.CENTER
            Alignment.NONE -> null
        }

    fun resizeBitmap(bitmap: Bitmap, dimensions: Dimensions): Bitmap? =
        try {
            // The true flag asks for filtering; a zero or negative target size makes
            // createScaledBitmap throw, and the caller then gets null.
            Bitmap.createScaledBitmap(bitmap, dimensions.width, dimensions.height, true)
        } catch (t: Throwable) {
            null
        }

    fun getLayoutGravity(sdkInstance: SdkInstance, position: InAppPosition): Int {
        val gravity = when (position) {
            // Top and bottom positions are centred horizontally, the two corner positions hug the
            // start or end edge, and ANY centres both ways.
            InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            InAppPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
            InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
            InAppPosition.ANY -> Gravity.CENTER
        }
        sdkInstance.logger.log { "$TAG getLayoutGravity() : $position -> $gravity" }
        return gravity
    }

    fun setLayoutGravity(sdkInstance: SdkInstance, params: FrameLayout.LayoutParams, position: InAppPosition) {
        params.gravity = getLayoutGravity(sdkInstance, position)
    }

    fun getBitmapFromResource(sdkInstance: SdkInstance, context: Context, resourceId: Int): Bitmap? =
        try {
            // decodeResource returns null for a resource it cannot decode, so callers get null
            // both then and on an exception.
            BitmapFactory.decodeResource(context.resources, resourceId)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$TAG getBitmapFromResource() : $resourceId" }
            null
        }

    private fun parseColor(sdkInstance: SdkInstance, color: String?, default: Int): Int {
        // Null, empty or blank strings return the default without a log entry; Color.parseColor
        // accepts #RRGGBB, #AARRGGBB and named colours.
        if (color.isNullOrBlank()) return default
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            sdkInstance.logger.log(1, e) { "$TAG parseColor() : $color" }
            default
        }
    }
}
