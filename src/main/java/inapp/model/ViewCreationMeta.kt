/*
 * Screen metrics for building an in-app: device size and system bar heights.
 */
package inapp.model

import model.Dimensions

data class ViewCreationMeta(
    val deviceDimensions: Dimensions,
    val statusBarHeight: Int,
    val navigationBarHeight: Int
)
