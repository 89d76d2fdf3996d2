/*
 * Builds the native view of a campaign from its primary container's widgets. A MEDIA widget hands
 * the whole build to the media nudge builder; otherwise the buttons are stacked in a vertical card
 * with the close button pinned over its top end. Button clicks first notify a click, and then
 * buttons and the close button all dismiss through one path that removes the root view.
 */
package app.inapp.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.inapp.internal.InAppActivityTracker
import engine.builder.nudges.MediaNudgeBuilder
import inapp.exception.InAppRenderException
import inapp.model.InAppWidget
import inapp.model.ViewBuildContext
import inapp.model.actions.ActionEvent
import inapp.model.enums.ActionType
import inapp.sync.InAppDismisser
import inapp.sync.InAppDisplayHelper
import inapp.types.Orientation
import inapp.utils.ViewUtils
import inapp.widget.ButtonWidgetBuilder
import inapp.widget.CloseButtonWidgetBuilder
import model.Dimensions
import selfhandled.CampaignData

/**
 * View engine for native campaigns. A campaign with a MEDIA widget is a resizeable media nudge;
 * any other is a card of its BUTTON widgets with its CLOSE_BUTTON in the top end corner.
 */
internal class NativeViewEngine(private val buildContext: ViewBuildContext) {

    private val logTag = "InApp_8.8.0_NativeViewEngine"

    @Throws(InAppRenderException::class)
    fun createInApp(): View {
        val widgets = buildContext.payload.primaryContainer.widgets
        // One MEDIA widget anywhere in the list is enough; the other widgets are then left to the
        // nudge builder.
        if (widgets.any { it.type == "MEDIA" }) {
            return MediaNudgeBuilder(buildContext).build { dismiss(it) }
        }
        return createCard()
    }

    private fun createCard(): View {
        val meta = buildContext
        val payload = meta.payload
        val style = payload.primaryContainer.style
        val deviceDimensions = meta.viewCreationMeta.deviceDimensions

        val root = RelativeLayout(meta.context)
        val dimensions = ViewUtils.campaignDimensions(deviceDimensions, style)
        val params = FrameLayout.LayoutParams(dimensions.width, dimensions.height)
        WidgetStyleUtils.setLayoutGravity(meta.sdkInstance, params, payload.position)
        val margin = ViewUtils.margin(deviceDimensions, style.margin)
        // The status bar height is added to the top margin and the navigation bar height to the
        // bottom margin, so the card stays clear of both bars.
        params.setMargins(
            margin.left, margin.top + meta.viewCreationMeta.statusBarHeight,
            margin.right, margin.bottom + meta.viewCreationMeta.navigationBarHeight
        )
        root.layoutParams = params
        WidgetStyleUtils.setBackground(root, WidgetStyleUtils.buildBackground(meta.sdkInstance, meta.density, style))

        val content = LinearLayout(meta.context)
        content.orientation = LinearLayout.VERTICAL
        val padding = ViewUtils.padding(style.padding, deviceDimensions)
        content.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        // Root is a RelativeLayout so that the close button added later can be aligned over this
        // column.
        content.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        root.addView(content)

        val closeWidget = payload.primaryContainer.widgets.firstOrNull { it.type == "CLOSE_BUTTON" }
        // A non intrusive card keeps the close button's column free of buttons.
        val toExclude = if (closeWidget != null && payload.displayType == "NON_INTRUSIVE") {
            // 42 dp in pixels, e.g. 126 px at density 3, is reserved for the close button's
            // column.
            Dimensions((42 * meta.density).toInt(), 0)
        } else {
            Dimensions(0, 0)
        }
        // Only BUTTON widgets become views here, in payload order; the close button is added after
        // the loop, and other types are logged and skipped.
        payload.primaryContainer.widgets.forEach { widget ->
            if (widget.type != "BUTTON") {
                if (widget.type != "CLOSE_BUTTON") meta.sdkInstance.logger.log { "$logTag createCard() : skipped $widget" }
                return@forEach
            }
            // The focus callback posts requestFocus to the view's message queue instead of calling
            // it at once.
            val button = ButtonWidgetBuilder(meta) { focusView ->
                focusView.isFocusableInTouchMode = true
                focusView.post { focusView.requestFocus() }
            }.create(widget, Orientation.VERTICAL, toExclude)
            button.setOnClickListener {
                InAppDisplayHelper.notifyClicked(
                    meta.context, meta.sdkInstance, CampaignData(payload.campaignId, payload.campaignName)
                )
                dismiss(root)
            }
            content.addView(button)
        }
        closeWidget?.let { addCloseButton(meta, it, toExclude, root) { dismiss(root) } }
        return root
    }

    private fun dismiss(view: View) {
        // The activity is looked up from the tracker at dismiss time, not captured during the
        // build.
        InAppDismisser(InAppActivityTracker.requireActivity(), buildContext.sdkInstance)
            .handleDismiss(view, ActionEvent(ActionType.DISMISS), buildContext.payload)
    }
}

/**
 * Adds the close button of [widget] in the top end corner of [parent]; a click calls [onClose].
 */
internal fun addCloseButton(
    meta: ViewBuildContext,
    widget: InAppWidget,
    toExclude: Dimensions,
    parent: RelativeLayout,
    onClose: () -> Unit
) {
    // The builder must give the close button RelativeLayout params for the cast to succeed; the
    // two rules pin it to the top and end edges.
    val closeButton = CloseButtonWidgetBuilder(meta).create(widget, Orientation.VERTICAL, toExclude)
    (closeButton.layoutParams as RelativeLayout.LayoutParams).apply {
        addRule(RelativeLayout.ALIGN_PARENT_TOP)
        addRule(RelativeLayout.ALIGN_PARENT_END)
    }
    closeButton.setOnClickListener { onClose() }
    parent.addView(closeButton)
}
