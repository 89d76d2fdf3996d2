/*
 * Internal callbacks around a display-size change, each given the current DisplayMode.
 */
package listeners

import enums.DisplayMode

internal interface DisplaySizeChangeListener {
    fun onDisplaySizeChangeStart(currentDisplaySize: DisplayMode)

    fun onDisplaySizeChangeEnd(currentDisplaySize: DisplayMode)
}
