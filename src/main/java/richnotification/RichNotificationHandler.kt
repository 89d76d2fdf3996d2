package richnotification

import android.content.Context
import androidx.core.app.NotificationCompat
import model.SdkInstance
import payload.NotificationPayload

/**
 * Facade to the optional rich template module. The module is present when a class named
 * [MODULE_CLASS] implementing [RichTemplateModule] is on the class path.
 */
object RichNotificationHandler {

    /**
     * Looked up by name only, so renaming the implementation class without updating this string
     * makes the module count as absent.
     */
    private const val MODULE_CLASS = "richnotification.internal.RichTemplateModuleImpl"

    /**
     * Resolved once, at first use. Any Throwable (missing class, wrong type, failing or
     * inaccessible no-argument constructor) leaves the module null for the rest of the process,
     * with no retry.
     */
    private val module: RichTemplateModule? by lazy {
        try {
            Class.forName(MODULE_CLASS).getDeclaredConstructor().newInstance() as RichTemplateModule
        } catch (t: Throwable) {
            null
        }
    }

    fun hasModule(): Boolean = module != null

    fun isTemplateSupported(context: Context, payload: NotificationPayload, sdkInstance: SdkInstance): Boolean {
        // Without the module every template counts as unsupported.
        return module?.isTemplateSupported(context, payload, sdkInstance) ?: false
    }

    /**
     * Returns false when no template was applied; the caller then shows the basic style.
     */
    fun buildTemplate(
        context: Context,
        payload: NotificationPayload,
        builder: NotificationCompat.Builder,
        sdkInstance: SdkInstance,
    ): Boolean {
        return module?.buildTemplate(context, payload, builder, sdkInstance) ?: false
    }
}

interface RichTemplateModule {
    fun isTemplateSupported(context: Context, payload: NotificationPayload, sdkInstance: SdkInstance): Boolean

    fun buildTemplate(
        context: Context,
        payload: NotificationPayload,
        builder: NotificationCompat.Builder,
        sdkInstance: SdkInstance,
    ): Boolean
}
