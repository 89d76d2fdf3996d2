package logging

import remotelog.RemoteLogState

/** The SDK debugger's logging is on and not expired (an expiry of -1 never expires). */
fun isDebuggerActive(state: RemoteLogState, currentTime: Long): Boolean =
    state.isEnabled && (state.expiryTime > currentTime || state.expiryTime == -1L)
