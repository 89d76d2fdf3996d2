package provisioning

/**
 * The eSIM activation code the app was given (an extra of the intent that starts MainActivity).
 * The provisioning service answers with it; null until the app has been given one.
 */
object ProvisioningCode {
    /**
     * Volatile so a code set on one thread is seen by readers on others.
     */
    @Volatile
    private var code: String? = null

    fun get(): String? = code

    fun set(value: String?) {
        code = value
    }
}
