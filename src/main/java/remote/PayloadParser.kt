/*
 * Converts the in-app server's JSON into campaign models. campaignMeta reads a campaign's listing
 * entry. campaignPayload picks the model by template_type: HTML gives an HtmlPayload, or a
 * NudgePayload when a position is given. NATIVE gives a NativePayload built from a container, its
 * widgets and their styles, and SELF_HANDLED keeps the raw payload string. The private helpers
 * fill absent optional objects with zero margins or padding, null borders or empty collections,
 * while a missing required key throws JSONException. Enum values are read with valueOf, so an
 * unknown name throws IllegalArgumentException.
 */
package remote

import enums.DisplayMode
import inapp.model.CampaignMeta
import inapp.model.CampaignPayload
import inapp.model.Container
import inapp.model.HtmlMeta
import inapp.model.HtmlPayload
import inapp.model.InAppWidget
import inapp.model.Margin
import inapp.model.NativePayload
import inapp.model.NudgePayload
import inapp.model.Padding
import inapp.model.SelfHandledCampaignPayload
import inapp.model.TextComponent
import inapp.model.enums.InAppPosition
import inapp.model.style.InAppSize
import inapp.style.Alignment
import inapp.style.Border
import inapp.style.ButtonStyle
import inapp.style.FocusStyle
import inapp.style.InAppStyle
import inapp.style.TextStyle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import style.ContainerStyle

/**
 * Maps the in-app server's JSON to the campaign models.
 */
internal object PayloadParser {

    /**
     * Absent keys give type GENERAL, template HTML and 0 for priority and max_times_to_show.
     * Expiry becomes Long.MAX_VALUE, which no real time reaches, and campaign_name becomes "".
     */
    fun campaignMeta(json: JSONObject): CampaignMeta =
        CampaignMeta(
            json.getString("campaign_id"),
            json.optString("campaign_name"),
            json.optString("type", "GENERAL"),
            json.optString("template_type", "HTML"),
            stringSet(json.optJSONArray("contexts")),
            stringSet(json.optJSONArray("screens")),
            json.optInt("priority"),
            json.optLong("expiry_time", Long.MAX_VALUE),
            json.optInt("max_times_to_show"),
            json.string("position")?.let { InAppPosition.valueOf(it) }
        )

    fun campaignPayload(json: JSONObject): CampaignPayload {
        val campaignId = json.getString("campaign_id")
        val campaignName = json.optString("campaign_name")
        val position = json.string("position")?.let { InAppPosition.valueOf(it) }
        // Unlike campaignMeta, template_type is required here, and any unlisted value throws
        // JSONException.
        return when (val templateType = json.getString("template_type")) {
            "HTML" -> {
                // Absent assets give a null list, not an empty one.
                val htmlMeta = HtmlMeta(json.optJSONArray("assets")?.let { stringList(it) })
                if (position == null) {
                    HtmlPayload(campaignId, campaignName, json.optString("display_type", "POP_UP"),
                        json.getString("html"), htmlMeta)
                } else {
                    // Without container_id, the id is the campaign id's hash masked to its low 24
                    // bits: for example, 0x12345678 gives 0x345678. The result is always between 0
                    // and 16,777,215.
                    NudgePayload(campaignId, campaignName, json.getString("html"), htmlMeta,
                        json.optInt("container_id", campaignId.hashCode() and 0xFFFFFF),
                        inAppSize(json.getJSONObject("size")), position)
                }
            }
            "NATIVE" -> NativePayload(
                campaignId,
                campaignName,
                json.optString("display_type", "POP_UP"),
                container(json.getJSONObject("primary_container")),
                position ?: InAppPosition.ANY,
                json.string("layout_override")
            )
            "SELF_HANDLED" -> SelfHandledCampaignPayload(campaignId, campaignName, json.getString("payload"))
            else -> throw JSONException("Unknown template type: $templateType")
        }
    }

    /**
     * Width and height are required; the margin may be absent.
     */
    private fun inAppSize(json: JSONObject) =
        InAppSize(json.getDouble("width"), json.getDouble("height"), margin(json.optJSONObject("margin")))

    private fun container(json: JSONObject): Container {
        // A container without widgets gets an empty list.
        val widgets = json.optJSONArray("widgets") ?: JSONArray()
        return Container(
            json.optInt("id"),
            containerStyle(json.optJSONObject("style") ?: JSONObject()),
            (0 until widgets.length()).map { widget(widgets.getJSONObject(it)) }
        )
    }

    private fun widget(json: JSONObject): InAppWidget {
        val type = json.getString("type")
        val styleJson = json.optJSONObject("style") ?: JSONObject()
        // BUTTON widgets get a ButtonStyle; every other type gets a plain InAppStyle.
        val style = if (type == "BUTTON") buttonStyle(styleJson) else inAppStyle(styleJson)
        return InAppWidget(json.optInt("id"), type, TextComponent(json.string("content"), style))
    }

    private fun inAppStyle(json: JSONObject) =
        InAppStyle(
            json.optDouble("height", 0.0), json.optDouble("width", 0.0),
            margin(json.optJSONObject("margin")), padding(json.optJSONObject("padding")),
            json.string("background_color"), border(json.optJSONObject("border"))
        )

    private fun containerStyle(json: JSONObject) =
        ContainerStyle(
            json.optDouble("height", 0.0), json.optDouble("width", 0.0),
            margin(json.optJSONObject("margin")), padding(json.optJSONObject("padding")),
            json.string("background_color"), border(json.optJSONObject("border")),
            json.string("display_size")?.let { DisplayMode.valueOf(it) },
            json.string("background_image")
        )

    private fun buttonStyle(json: JSONObject): ButtonStyle {
        val text = json.optJSONObject("text") ?: JSONObject()
        return ButtonStyle(
            json.optDouble("height", 0.0), json.optDouble("width", 0.0),
            margin(json.optJSONObject("margin")), padding(json.optJSONObject("padding")),
            json.string("background_color"), border(json.optJSONObject("border")),
            TextStyle(text.optDouble("size", 14.0).toFloat(), text.optString("font"), text.string("color")),
            json.optInt("min_height"),
            json.optJSONObject("focus")?.let { FocusStyle(it.string("background_color")) },
            json.string("alignment")?.let { Alignment.valueOf(it) } ?: Alignment.NONE
        )
    }

    /**
     * A null object gives all four sides 0.0.
     */
    private fun margin(json: JSONObject?) = Margin(
        json?.optDouble("left", 0.0) ?: 0.0, json?.optDouble("right", 0.0) ?: 0.0,
        json?.optDouble("top", 0.0) ?: 0.0, json?.optDouble("bottom", 0.0) ?: 0.0
    )

    /**
     * Reads the same four keys as margin.
     */
    private fun padding(json: JSONObject?) = margin(json).let { Padding(it.left, it.right, it.top, it.bottom) }

    /**
     * No border object gives null; width and radius default to 0.
     */
    private fun border(json: JSONObject?) = json?.let {
        Border(it.string("color"), it.optDouble("width", 0.0), it.optDouble("radius", 0.0))
    }

    private fun stringList(array: JSONArray) = (0 until array.length()).map { array.getString(it) }

    /**
     * A null array gives an empty set, and duplicate names collapse.
     */
    private fun stringSet(array: JSONArray?) = array?.let { stringList(it).toSet() } ?: emptySet()

    /**
     * isNull is true for an absent key as well as a JSON null, so both give null, whereas
     * optString would give "".
     */
    private fun JSONObject.string(key: String): String? = if (isNull(key)) null else getString(key)
}
