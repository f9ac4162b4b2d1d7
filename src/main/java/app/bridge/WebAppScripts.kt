/*
 * Builds JavaScript source strings that fire a non-bubbling CustomEvent on window, carrying a
 * typed response for the web page. Each response builder writes its data as a JS object literal
 * and passes it, with a type string, to dispatchEventScript. requestIdLiteral and payloadLiteral
 * turn raw strings into literals that the script can embed.
 */
package app.bridge

import android.location.Location
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object WebAppScripts {
    fun loginResponseScript(requestId: String, success: Boolean, payload: String?): String {
        val type = "GarmeViaWebAppLogin"
        val requestId = requestIdLiteral(requestId)
        val payload = payloadLiteral(payload)

        // The failure branch adds error_type 'auth_error'; the payload is sent in both branches.
        val data = if (success) {
            """{
                request_id: $requestId,
                payload: $payload
            }"""
        } else {
            """{
                request_id: $requestId,
                error_type: 'auth_error',
                payload: $payload
            }"""
        }

        return dispatchEventScript(type, data)
    }

    fun geodataResponseScript(requestId: String, location: Location?): String {
        val type = "GarmeViaWebAppGetGeodata"
        val requestId = requestIdLiteral(requestId)
        // Coordinates are sent as quoted strings. A null location sends available: false and no
        // coordinates.
        val data = if (location != null) {
            """{    
                    request_id: $requestId,
                    available: true,
                    lat: "${location.latitude}",
                    long: "${location.longitude}"}"""
        } else {
            """{ request_id: $requestId, available: false}"""
        }

        return dispatchEventScript(type, data)
    }

    fun storageSetResponseScript(requestId: String): String {
        return dispatchEventScript(
            "GarmeViaWebAppStorageSet",
            "{request_id: ${requestIdLiteral(requestId)}, result: true}"
        )
    }

    fun systemInfoResponseScript(requestId: String, systemInfo: Map<String, Any?>): String {
        // The map's JSON members are spliced in after request_id once the outer braces are
        // removed. An empty map leaves a trailing comma, which JS object literals accept.
        val systemInfoJson = JSONObject(systemInfo).toString()

        return dispatchEventScript(
            "GarmeViaWebAppGetSystemInfo",
            "{request_id: ${requestIdLiteral(requestId)}, ${systemInfoJson.removePrefix("{").removeSuffix("}")}}"
        )
    }

    /**
     * Emits a number when the id parses as a Long ("42" → 42) or as a finite Double ("1.5" → 1.5).
     * Anything else, such as "NaN" or "abc", becomes a JSON-quoted string.
     */
    fun requestIdLiteral(requestId: String): String {
        return requestId.toLongOrNull()?.toString()
            ?: requestId.toDoubleOrNull()?.takeIf { it.isFinite() }?.toString()
            ?: JSONObject.quote(requestId)
    }

    /**
     * Objects, arrays, numbers and booleans are reused as parsed, and JSON null becomes null.
     * Unparseable text and other values become quoted strings.
     */
    private fun payloadLiteral(payload: String?): String {
        if (payload == null) return "null"
        val value = try {
            JSONTokener(payload).nextValue()
        } catch (e: JSONException) {
            return JSONObject.quote(payload)
        }
        return when (value) {
            is JSONObject, is JSONArray -> value.toString()
            is Number, is Boolean -> value.toString()
            JSONObject.NULL -> "null"
            else -> JSONObject.quote(value.toString())
        }
    }

    /**
     * type goes between single quotes as is, and data is inserted verbatim, so it must already be
     * a valid JS expression.
     */
    fun dispatchEventScript(type: String, data: String): String {
        return """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: '$type',
                        data: $data
                    }
                }))
                """
    }
}
