package inapp.model

import android.content.Context
import model.SdkInstance

/**
 * What a native builder needs: the activity context, the campaign and the screen metrics.
 * [campaign] and [payload] name the same campaign; [density] and [densityScale] the same scale.
 */
class ViewBuildContext(
    val context: Context,
    val sdkInstance: SdkInstance,
    val viewCreationMeta: ViewCreationMeta,
    val payload: NativePayload
) {
    /**
     * Alias of payload, not a separate copy.
     */
    val campaign: NativePayload get() = payload

    /**
     * Read once at construction; later density changes aren't reflected.
     */
    val density: Float = context.resources.displayMetrics.density

    /**
     * Alias of density.
     */
    val densityScale: Float get() = density
}
