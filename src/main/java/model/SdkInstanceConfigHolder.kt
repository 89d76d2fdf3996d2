package model

/**
 * Identity of an SDK instance: [appId] is the workspace id given by the host, which is also the
 * key of the instance in the registry.
 */
class SdkInstanceConfigHolder(
    val instanceId: String,
    val isDebugLoggingEnabled: Boolean,
    val isTestEnvironment: Boolean,
) {
    /**
     * An alias of instanceId, so both always hold the same value.
     */
    val appId: String
        get() = instanceId
}
