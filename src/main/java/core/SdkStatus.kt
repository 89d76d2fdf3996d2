package core

/** Whether the SDK may make requests for this instance; false once the server refused the account. */
data class SdkStatus(val isEnabled: Boolean)
