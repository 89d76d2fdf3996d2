/*
 * Measures a view by passing it straight to InAppUtils.getViewDimensions.
 */
package inapp.measure

import android.view.View
import inapp.sync.InAppUtils
import model.Dimensions

internal object ViewMeasureUtils {

    fun measure(view: View): Dimensions = InAppUtils.getViewDimensions(view)
}
