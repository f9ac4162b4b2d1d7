/*
 * Turns JSON bodies from the page into the bridge's parameter classes, one extension per class,
 * with array items built through mapObjects.
 */
package app.miniapp.util.json

import app.bridge.model.LocationParams
import app.bridge.params.ActionSheetParams
import app.bridge.params.AlertParams
import app.bridge.params.NavigationBarParams
import app.bridge.params.TabBarParams
import com.garmevia.js.params.CustomEvent
import org.json.JSONArray
import org.json.JSONObject

/**
 * Readers of the page's call bodies; a missing required field throws JSONException.
 */
private fun <T> JSONArray.mapObjects(transform: (JSONObject) -> T): List<T> =
    (0 until length()).map { transform(getJSONObject(it)) }

/**
 * isNull is true both for an absent key and for JSON null, so either one gives Kotlin null.
 */
private fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

/**
 * isVisible defaults to true; items is required, and each item needs an id and a title.
 */
fun JSONObject.toTabBarParams(): TabBarParams = TabBarParams(
    optBoolean("isVisible", true),
    getJSONArray("items").mapObjects { TabBarParams.Item(it.getInt("id"), it.getString("title")) }
)

/**
 * Every field may be absent; showBackButton goes through the same isNull check as the strings.
 */
fun JSONObject.toNavigationBarParams(): NavigationBarParams = NavigationBarParams(
    optStringOrNull("title"),
    optStringOrNull("backgroundColor"),
    optStringOrNull("textColor"),
    if (isNull("showBackButton")) null else getBoolean("showBackButton")
)

fun JSONObject.toActionSheetParams(): ActionSheetParams = ActionSheetParams(
    optStringOrNull("title"),
    getJSONArray("options").mapObjects { ActionSheetParams.Option(it.getInt("id"), it.getString("title")) }
)

fun JSONObject.toAlertParams(): AlertParams = AlertParams(
    getString("request_id"),
    optStringOrNull("title"),
    optStringOrNull("message"),
    getJSONArray("buttons").mapObjects {
        // A button without a type gets the style "default".
        AlertParams.Button(
            it.getInt("id"),
            it.getString("text"),
            AlertParams.ButtonStyle(it.optString("type", "default"))
        )
    }
)

fun JSONObject.toLocationParams(): LocationParams = LocationParams(
    getString("request_id"),
    getDouble("latitude"),
    getDouble("longitude"),
    optStringOrNull("name")
)

/**
 * A missing or non-object payload becomes "{}"; only type is required.
 */
fun JSONObject.toCustomEvent(): CustomEvent = CustomEvent(
    optStringOrNull("request_id"),
    getString("type"),
    optStringOrNull("error_type"),
    (optJSONObject("payload") ?: JSONObject()).toString()
)
