/*
 * Holds one InboxController per app id for the whole process and builds each one lazily. Each
 * controller wraps an InboxRepository built from the application context and that SDK instance's
 * database adapter.
 */
package app.inbox

import model.SdkInstance
import android.content.Context
import core.SdkStores
import controller.InboxController
import repository.InboxRepository
import utils.getAppContext
import java.util.concurrent.ConcurrentHashMap

internal object InboxInstanceCache {

    private val instances: MutableMap<String, InboxController> = ConcurrentHashMap()

    fun getInstance(context: Context, sdkInstance: SdkInstance): InboxController {
        val appContext = getAppContext(context)

        // Double-checked lookup: an unlocked read first, then a second read under the class lock,
        // so two threads asking for the same app id end up sharing one controller.
        var instance = instances[sdkInstance.instanceMeta.appId]
        if (instance == null) {
            synchronized(InboxInstanceCache::class.java) {
                instance = instances[sdkInstance.instanceMeta.appId]

                if (instance == null) {
                    instance =
                        InboxController(InboxRepository(appContext, SdkStores.getDbAdapter(appContext, sdkInstance), sdkInstance))
                }

                // This write runs even when the second read found an existing controller, in which
                // case it stores the same value again.
                instances[sdkInstance.instanceMeta.appId] = instance!!
            }
        }
        return instance!!
    }
}
