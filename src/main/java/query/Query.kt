package query

import core.SdkStatus
import org.json.JSONObject

/**
 * One named part of a request body.
 */
class Query(val name: String, val values: JSONObject)

/**
 * Sent as "sdk_status": {"enabled": true or false} in the request body.
 */
fun toQuery(sdkStatus: SdkStatus): Query =
    Query("sdk_status", JSONObject().put("enabled", sdkStatus.isEnabled))
