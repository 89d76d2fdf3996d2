package executor

/**
 * A task for an instance's queue. A synchronous task runs in order on the queue; any other task
 * runs on the shared pool.
 */
class SdkTaskMessage(val tag: String, val isSynchronous: Boolean, val block: () -> Unit)
