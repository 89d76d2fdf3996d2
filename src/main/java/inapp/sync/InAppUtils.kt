package inapp.sync

import android.content.Context
import android.view.View
import com.moengage.inapp.internal.InAppActivityTracker
import core.SdkStores
import inapp.model.CurrentState
import inapp.model.InAppConfig
import inapp.model.NativePayload
import model.Dimensions
import model.SdkInstance

internal object InAppUtils {

    /**
     * In-apps run only while the SDK is enabled for the instance and neither the remote config nor
     * the in-app meta has turned the in-app module off.
     */
    fun isModuleEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        sdkInstance.remoteConfig.isInAppEnabled &&
            SdkStores.getSdkStatus(context, sdkInstance).isEnabled &&
            SdkComponentCache.getRepository(context, sdkInstance).isModuleEnabled()

    /**
     * The activity name is null when no activity is tracked; the contexts come from the instance's
     * in-app controller.
     */
    fun getCurrentState(sdkInstance: SdkInstance): CurrentState =
        CurrentState(
            InAppActivityTracker.getCurrentActivity()?.javaClass?.name,
            SdkComponentCache.getInAppController(sdkInstance).getContexts()
        )

    fun getViewDimensions(view: View): Dimensions {
        // UNSPECIFIED in both directions measures the view's natural size with no parent limit;
        // measuredWidth and measuredHeight hold values only after this call.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return Dimensions(view.measuredWidth, view.measuredHeight)
    }

    fun inAppConfig(campaign: NativePayload): InAppConfig = InAppConfig(campaign.layoutOverride)
}
