/*
 * Posts JSON requests to the two in-app endpoints and returns the parsed response body. post turns
 * each kind of failure into a typed exception. An IOException, a non-success status or a body that
 * is not a JSON object becomes NetworkRequestFailedException, and HTTP 403 becomes
 * NetworkRequestDisabledException.
 */
package remote

import core.AuthorizationHandler
import exceptions.NetworkRequestDisabledException
import exceptions.NetworkRequestFailedException
import model.SdkInstance
import network.RestClient
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Calls to the in-app endpoints of the SDK server.
 */
class RemoteApi(
    private val sdkInstance: SdkInstance,
    private val authorizationHandler: AuthorizationHandler
) {
    private val tag = "InApp_8.8.0_RemoteApi"

    fun fetchMeta(request: JSONObject): JSONObject = post("/v3/sdk/inapp/meta", request)

    fun fetchCampaignPayload(campaignId: String, request: JSONObject): JSONObject =
        post("/v3/sdk/inapp/campaign/$campaignId", request)

    /**
     * A 403 means the server refused the account; any other failure is a failed request.
     */
    private fun post(path: String, body: JSONObject): JSONObject {
        sdkInstance.logger.log { "$tag post() : $path" }
        val response = try {
            // A new RestClient is built for each call.
            RestClient(sdkInstance).post(path, body)
        } catch (e: IOException) {
            throw NetworkRequestFailedException("$path failed: ${e.message}")
        }
        // Checked before isSuccess, so a 403 is never reported as an ordinary failure.
        if (response.code == 403) throw NetworkRequestDisabledException("Account disabled for $path")
        if (!response.isSuccess) throw NetworkRequestFailedException("$path failed with ${response.code}")
        return try {
            // Only a JSON object is accepted; an array or plain text raises JSONException, handled
            // below.
            JSONObject(response.body)
        } catch (e: JSONException) {
            throw NetworkRequestFailedException("$path returned an invalid body: ${e.message}")
        }
    }
}
