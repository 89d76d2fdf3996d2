package app.inbox

import model.SdkInstance
import android.content.Context
import storage.StorageProvider
import controller.InboxController
import repository.InboxRepository
import utils.appContext

/**
 * Keeps one InboxController per app id, so every caller for the same app shares one controller.
 */
internal object InboxInstanceCache {

    private val instances: MutableMap<String, InboxController> = mutableMapOf()

    /**
     * The application context is used so the cached controller does not hold the caller's context.
     */
    fun getInstance(context: Context, sdkInstance: SdkInstance): InboxController {
        val appContext = appContext(context)

        var instance = instances[sdkInstance.appConfig.appId]
        if (instance == null) {
            // The map is read again under the lock so that two threads missing together build only
            // one controller.
            synchronized(InboxInstanceCache::class.java) {
                instance = instances[sdkInstance.appConfig.appId]

                if (instance == null) {
                    instance =
                        InboxController(InboxRepository(appContext, StorageProvider.getStorage(appContext, sdkInstance), sdkInstance))
                }

                instances[sdkInstance.appConfig.appId] = instance!!
            }
        }
        return instance!!
    }
}
