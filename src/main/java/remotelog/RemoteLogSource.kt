package remotelog

/** What turned remote logging on. */
enum class RemoteLogSource {
    SDK_DEBUGGER,
    /**
     * Logging was turned on by the synced remote config.
     */
    REMOTE_CONFIG,
}
