package core

/**
 * Diagnostics of one instance; its disk writer records whether start-up has finished.
 */
class DiagnosticsHandler {

    private val diskWriter = DiskWriter()

    fun getDiskWriter(): DiskWriter = diskWriter

    class DiskWriter {
        /**
         * Volatile so a value set on one thread is seen on others; only updateIsInitialised writes
         * it.
         */
        @Volatile
        var isInitialised: Boolean = false
            private set

        fun updateIsInitialised(isInitialised: Boolean) {
            this.isInitialised = isInitialised
        }
    }
}
