/*
 * Caches one PushRepository per SDK instance id and creates each one lazily from the app context.
 * The lock on the map means concurrent first calls for the same instance build only one
 * repository.
 */
package push.notifications

import android.content.Context
import core.SdkStores
import model.SdkInstance
import utils.getAppContext

/**
 * One push repository per SDK instance, over the instance's storage.
 */
object StoreProvider {

    private val repositories = mutableMapOf<String, PushRepository>()

    fun getRepository(context: Context, sdkInstance: SdkInstance): PushRepository {
        return synchronized(repositories) {
            repositories.getOrPut(sdkInstance.instanceMeta.instanceId) {
                val appContext = getAppContext(context)
                PushRepository(
                    SdkStores.getDataAccessor(appContext, sdkInstance),
                    SdkStores.getDbAdapter(appContext, sdkInstance)
                )
            }
        }
    }
}
