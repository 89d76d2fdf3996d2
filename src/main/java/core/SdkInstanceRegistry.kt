package core

import model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK instances of the process, keyed by workspace id. The first one registered is the default.
 */
object SdkInstanceRegistry {

    private const val MAX_INSTANCE_COUNT = 5

    private val _instances = ConcurrentHashMap<String, SdkInstance>()

    @Volatile
    private var defaultInstance: SdkInstance? = null

    val instances: Map<String, SdkInstance>
        get() = _instances

    /** False when the maximum instance count is reached; an id registered again replaces its instance. */
    fun registerInstance(sdkInstance: SdkInstance): Boolean = synchronized(this) {
        // The size check and the insertion happen together under the lock.
        val instanceId = sdkInstance.instanceMeta.instanceId
        // An id already present can always register again, even at the limit of 5.
        if (!_instances.containsKey(instanceId) && _instances.size >= MAX_INSTANCE_COUNT) return false
        _instances[instanceId] = sdkInstance
        // The first registration becomes the default; registering the default's id again replaces
        // it.
        if (defaultInstance == null || defaultInstance?.instanceMeta?.instanceId == instanceId) {
            defaultInstance = sdkInstance
        }
        true
    }

    fun getInstanceForAppId(appId: String): SdkInstance? = _instances[appId]

    fun getDefaultInstance(): SdkInstance? = defaultInstance

    /**
     * A null [appId] gives the default; an unknown id gives null, not the default.
     */
    fun getInstanceOrDefault(appId: String?): SdkInstance? =
        if (appId == null) defaultInstance else _instances[appId]
}
