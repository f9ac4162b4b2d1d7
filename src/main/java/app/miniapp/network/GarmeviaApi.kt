/*
 * Sends HTTP requests over the shared OkHttpClient to a backend whose host and client id come from
 * the global config: a partner login, a settings fetch and two kinds of analytics tracking. Each
 * method builds a JSON body or URL, waits for the response through DialogHelper.await and treats
 * any status below 400 as success. Login and settings throw on failure statuses, using the body's
 * "message" field. Session tracking ignores the outcome, and transaction tracking returns it as a
 * Boolean. Both tracking calls post to the same endpoint, are told apart by "action", and get
 * device fields from addDeviceInfo first.
 */
package app.miniapp.network

import android.os.Build

import app.miniapp.model.DialogHelper
import app.miniapp.model.MiniAppSettings

import com.garmevia.log.exceptions.GarmeviaException
import com.garmevia.log.exceptions.GarmeviaLoginException
import com.garmevia.sdk.Garmevia

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class GarmeviaApi(@JvmField val httpClient: OkHttpClient) {

    /**
     * Returns the raw response body on any status below 400; throws GarmeviaLoginException
     * otherwise.
     */
    suspend fun login(appId: String, payload: String, additionalUserFields: Map<String, String>?): String {
        // The caller's payload goes in as a plain string value, unlike trackTransaction, which
        // parses its payload into a nested object.
        val requestJson = JSONObject()
            .put("client_id", Garmevia.config.clientId)
            .put("app_id", appId)
            .put("payload", payload).apply {
                // A null map omits the key entirely, while an empty map sends an empty object.
                if (additionalUserFields != null) {
                    put("additional_user_fields", JSONObject(additionalUserFields))
                }
            }
        val request = Request.Builder()
            .url(Garmevia.config.host + "/api/v1/partner/login/")
            .post(
                requestJson.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
            .build()
        return with(DialogHelper.await(httpClient.newCall(request))) {
            // A missing body is read as an empty JSON object, so the status check below still
            // runs.
            val json = body?.string() ?: "{}"
            if (code < 400) {
                json
            } else {
                with(JSONObject(json)) {
                    throw GarmeviaLoginException(getString("message"), toString())
                }
            }
        }
    }

    /**
     * Parses the body into MiniAppSettings on success; throws GarmeviaException with the server
     * message on 400 or above.
     */
    suspend fun fetchSettings(appId: String, authorization: String): MiniAppSettings {
        val request = Request
            .Builder().apply {
                // A blank authorization adds no header at all, so the settings request is sent
                // without one.
                if (authorization.isNotBlank()) {
                    addHeader("Authorization", authorization)
                }
            }
            .url(Garmevia.config.host + "/api/v1/miniapps/$appId/settings/" + "?client_id=" + Garmevia.config.clientId)
            .build()
        return with(DialogHelper.await(httpClient.newCall(request))) {
            val json = body?.string() ?: "{}"
            if (code < 400) {
                DialogHelper.parseSettings(json)
            } else {
                with(JSONObject(json)) {
                    throw GarmeviaException(getString("message"))
                }
            }
        }
    }

    suspend fun trackSession(appId: String, startDate: Long, endDate: Long, deviceId: String) {
        val trackJson = JSONObject()
            .put("app_id", appId)
            .put("client_id", Garmevia.config.clientId)
            .put("action", "session")
            .put(
                "payload",
                JSONObject()
                    .put("start_date", startDate)
                    .put("end_date", endDate)
                    .put("device_id", deviceId)
            )
        // Device fields go at the top level beside app_id and action, not inside payload.
        addDeviceInfo(trackJson)
        val request = Request.Builder()
            .post(
                trackJson.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
            .url(Garmevia.config.host + "/api/v1/analytics/track/")
            .build()
        // The response is closed as soon as it arrives and its status is never read, so this
        // returns normally whatever the server answers.
        DialogHelper.await(httpClient.newCall(request)).close()
    }

    suspend fun trackTransaction(appId: String, payload: String): Boolean {
        val trackJson = JSONObject()
            .put("app_id", appId)
            .put("client_id", Garmevia.config.clientId)
            .put("action", "transaction")
            .put("payload", JSONObject(payload))
        addDeviceInfo(trackJson)
        val request = Request.Builder()
            .post(
                trackJson.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            )
            .url(Garmevia.config.host + "/api/v1/analytics/track/")
            .build()
        // use closes the response even though the function returns from inside the block.
        DialogHelper.await(httpClient.newCall(request)).use {
            return it.code < 400
        }
    }

    /**
     * Mutates the given object in place, and put overwrites any existing keys with these names.
     */
    fun addDeviceInfo(json: JSONObject) {
        json.put("platform", "Android")
            .put("version", "Android ${Build.VERSION.RELEASE}")
            .put("model", "${Build.BRAND} ${Build.MODEL}")
            .put("sdk_version", "1.3.28")
    }
}
