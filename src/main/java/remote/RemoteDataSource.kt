/*
 * Builds the request bodies for the in-app calls and passes them to RemoteApi. fetchMeta puts each
 * query under its name, adds optional identifiers, and makes sure the result has a "campaigns"
 * array. fetchCampaignPayload sends the device query with the current screen and contexts, and
 * parses the answer with PayloadParser.campaignPayload.
 */
package remote

import inapp.model.CampaignPayload
import inapp.model.CurrentState
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject
import payload.IdentifiersPayload
import query.Query

/**
 * Builds the in-app requests and maps the server's answers to models.
 */
class RemoteDataSource(
    private val sdkInstance: SdkInstance,
    private val remoteApi: RemoteApi
) {

    /**
     * Returns the meta response: "campaigns", "sync_interval", "inapp_enabled", "test_campaign_id".
     */
    fun fetchMeta(queries: List<Query>, identifiers: IdentifiersPayload?): JSONObject {
        val request = JSONObject()
        // A later query with the same name overwrites an earlier one.
        queries.forEach { request.put(it.name, it.values) }
        if (identifiers != null) {
            // JSONObject.put with a null value removes the key, so a null uid or previous_uid is
            // left out of the request. Null identities become an empty object.
            request.put(
                "identifiers",
                JSONObject()
                    .put("uid", identifiers.uid)
                    .put("identities", JSONObject(identifiers.identities ?: emptyMap<String, Any>()))
                    .put("previous_uid", identifiers.previousUid)
            )
        }
        val response = remoteApi.fetchMeta(request)
        // Lets callers read "campaigns" without a has() check; for example, a response with only
        // "sync_interval" gains "campaigns": [].
        if (!response.has("campaigns")) response.put("campaigns", JSONArray())
        return response
    }

    fun fetchCampaignPayload(campaignId: String, currentState: CurrentState, device: Query): CampaignPayload {
        val request = JSONObject()
            .put(device.name, device.values)
            .put("screen_name", currentState.screenName)
            .put("contexts", JSONArray(currentState.contexts.toList()))
        // RemoteApi and PayloadParser exceptions propagate to the caller unchanged.
        return PayloadParser.campaignPayload(remoteApi.fetchCampaignPayload(campaignId, request))
    }
}
