package core

import java.net.HttpURLConnection

/**
 * Authorises requests of one instance: the server identifies the workspace by the App-Id header.
 */
class AuthorizationHandler(private val appId: String) {

    fun authorise(connection: HttpURLConnection) {
        // Must be set before the connection opens; it replaces any earlier App-Id.
        connection.setRequestProperty("App-Id", appId)
    }
}
