/*
 * Base class for widget builders: it holds the shared ViewBuildContext as meta and copies a text
 * component onto a TextView with all-caps disabled.
 */
package inapp.widget

import android.widget.TextView
import inapp.model.TextComponent
import inapp.model.ViewBuildContext

internal abstract class WidgetBuilder(
    widgetBuilderMeta: ViewBuildContext
) {

    val meta: ViewBuildContext = widgetBuilderMeta

    fun applyText(view: TextView, component: TextComponent) {
        view.text = component.text
        view.isAllCaps = false
    }
}
