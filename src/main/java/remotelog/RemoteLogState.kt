package remotelog

/**
 * Saved remote-log state; [expiryTime] is the time logging expires, -1 for no expiry.
 */
data class RemoteLogState(val logLevel: Int, val isEnabled: Boolean, val expiryTime: Long)
