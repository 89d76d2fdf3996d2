/*
 * Builds TemplateMeta from a JSON object's templateName, cardId and widgetId; org.json throws
 * JSONException when any of them is missing or cannot be converted.
 */
package push.notifications

import templates.TemplateMeta
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun parseTemplateMeta(metaJson: JSONObject): TemplateMeta {
    val templateName = metaJson.getString("templateName")
    val cardId = metaJson.getInt("cardId")
    val widgetId = metaJson.getInt("widgetId")
    return TemplateMeta(templateName, cardId, widgetId)
}
