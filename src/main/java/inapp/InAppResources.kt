/*
 * Exposes the close button's drawable resource id as a constant.
 */
package inapp

internal object InAppResources {

    val CLOSE_BUTTON_ICON: Int = R.drawable.inapp_close_icon
}
