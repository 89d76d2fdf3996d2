package network

import core.AuthorizationHandler
import model.SdkInstance
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * JSON over HTTP to the SDK server at the instance's configured base URL, sent for the app id of its
 * environment (the "_DEBUG" one in a test environment).
 */
class RestClient(private val sdkInstance: SdkInstance) {

    /** Posts [body] to [path]; throws [IOException] when no base URL is set or the server can't be reached. */
    fun post(path: String, body: JSONObject): NetworkResponse {
        // Trailing slashes are trimmed so that joining with a path like "/v1/sdklogs" gives no
        // double slash.
        val baseUrl = sdkInstance.initConfig.networkConfig.baseUrl.trimEnd('/')
        if (baseUrl.isBlank()) throw IOException("No SDK server base URL configured")
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            // Connect and read limits of 10 seconds each, in milliseconds.
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            AuthorizationHandler(sdkInstance.initConfig.appId).authorise(connection)
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Reading responseCode sends the request and waits for the status line.
            val code = connection.responseCode
            // Error bodies come from errorStream, which can be null; that yields an empty body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            return NetworkResponse(code, text)
        } finally {
            // In finally, so the connection is closed even when writing or reading throws.
            connection.disconnect()
        }
    }
}

class NetworkResponse(val code: Int, val body: String) {
    /**
     * Only 2xx counts as success; redirects and errors count as failures.
     */
    val isSuccess: Boolean
        get() = code in 200..299
}
