/*
 * Converts the campaign's percent-based sizes, paddings and margins into device pixels. Every
 * value goes through transformViewDimension, which scales by one device dimension and truncates to
 * an Int. Horizontal values use the device width and vertical ones use its height. A style width
 * or height of 0 or less becomes WRAP_CONTENT instead of a pixel size.
 */
package inapp.utils

import android.view.ViewGroup
import inapp.model.Margin
import inapp.model.Padding
import inapp.model.Spacing
import inapp.model.ViewCreationMeta
import inapp.style.InAppStyle
import model.Dimensions

/**
 * Turns the campaign's percent sizes into pixels of the device.
 */
internal object ViewUtils {

    /** [value] percent of [deviceDimension]; e.g. 50.0 of 1080 is 540. */
    fun transformViewDimension(value: Double, deviceDimension: Int): Int = (value * deviceDimension / 100).toInt()

    /** A width or height of 0 wraps the content. */
    fun campaignDimensions(deviceDimensions: Dimensions, style: InAppStyle): Dimensions =
        Dimensions(
            if (style.width > 0) transformViewDimension(style.width, deviceDimensions.width)
            else ViewGroup.LayoutParams.WRAP_CONTENT,
            if (style.height > 0) transformViewDimension(style.height, deviceDimensions.height)
            else ViewGroup.LayoutParams.WRAP_CONTENT
        )

    fun padding(padding: Padding, deviceDimensions: Dimensions): Spacing =
        spacing(deviceDimensions, padding.left, padding.right, padding.top, padding.bottom)

    fun margin(deviceDimensions: Dimensions, margin: Margin): Spacing =
        spacing(deviceDimensions, margin.left, margin.right, margin.top, margin.bottom)

    /**
     * Gives the same result as margin.
     */
    fun transformMargin(deviceDimensions: Dimensions, margin: Margin): Spacing = margin(deviceDimensions, margin)

    /** The full device width, and the height left between the status bar and the navigation bar. */
    fun getFullScreenViewDimensions(viewCreationMeta: ViewCreationMeta, style: InAppStyle): Dimensions =
        Dimensions(
            viewCreationMeta.deviceDimensions.width,
            viewCreationMeta.deviceDimensions.height - viewCreationMeta.statusBarHeight -
                viewCreationMeta.navigationBarHeight
        )

    /**
     * Gives the same sizes as campaignDimensions, so a non-positive style width or height stays
     * WRAP_CONTENT.
     */
    fun getMinimisedViewDimensions(deviceDimensions: Dimensions, style: InAppStyle): Dimensions =
        campaignDimensions(deviceDimensions, style)

    /**
     * Horizontal sides scale with the device width and vertical sides with its height. Truncation
     * drops fractions: for example, a top of 2.0 on a 1920 height is 38.4, which gives 38.
     */
    private fun spacing(device: Dimensions, left: Double, right: Double, top: Double, bottom: Double) =
        Spacing(
            left = transformViewDimension(left, device.width),
            right = transformViewDimension(right, device.width),
            top = transformViewDimension(top, device.height),
            bottom = transformViewDimension(bottom, device.height)
        )
}
