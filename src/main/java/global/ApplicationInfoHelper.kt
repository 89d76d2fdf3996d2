package global

/**
 * Process facts found at start-up.
 */
object ApplicationInfoHelper {

    /**
     * Stays true until initialize runs; volatile so every thread sees the update.
     */
    @Volatile
    var isPrimaryProcess: Boolean = true
        private set

    fun initialize(isPrimaryProcess: Boolean) {
        this.isPrimaryProcess = isPrimaryProcess
    }
}
