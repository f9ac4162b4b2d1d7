// Stands in for the dashboard server the SDK talks to (GarmeviaApi: mini app settings, partner
// login, analytics). A small HTTP server on 127.0.0.1 answering from the data file miniapps.json.
package stubs.dashboard

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * The data file holds "clients" (client id -> host app name and logo) and "miniapps" (app id ->
 * its settings and the client ids allowed to open it).
 */
class DashboardServer(dataFile: File = File("stubs/miniapps.json")) {
    private val data = JSONObject(dataFile.readText())
    private val clients = data.getJSONObject("clients")
    private val miniApps = data.getJSONObject("miniapps")
    private var server: HttpServer? = null

    /** Authorization headers of settings requests, in order ("" when none was sent). */
    val authorizations: MutableList<String> = CopyOnWriteArrayList()

    /** Every accepted analytics event, as received. */
    val events: MutableList<JSONObject> = CopyOnWriteArrayList()

    /** Tokens handed out by login: token -> "appId/clientId/payload". */
    val tokens: MutableMap<String, String> = ConcurrentHashMap()

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(): DashboardServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/v1/") { exchange -> exchange.use { answer(it) } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private class Refused(val status: Int, message: String) : Exception(message)

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange)
        } catch (e: Refused) {
            e.status to JSONObject().put("message", e.message)
        } catch (e: JSONException) {
            400 to JSONObject().put("message", "Malformed request: ${e.message}")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange): JSONObject {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val settingsPath = Regex("/api/v1/miniapps/([^/]+)/settings/").matchEntire(path)
        return when {
            settingsPath != null && method == "GET" -> {
                authorizations.add(exchange.requestHeaders.getFirst("Authorization") ?: "")
                val query = exchange.requestURI.rawQuery.orEmpty().split("&")
                    .map { it.split("=", limit = 2) }
                    .associate { it[0] to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
                settings(settingsPath.groupValues[1], query["client_id"].orEmpty())
            }
            path == "/api/v1/partner/login/" && method == "POST" -> login(readJson(exchange))
            path == "/api/v1/analytics/track/" && method == "POST" -> track(readJson(exchange))
            else -> throw Refused(404, "No such endpoint: $method $path")
        }
    }

    private fun readJson(exchange: HttpExchange) =
        JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))

    /** The mini app's entry, after checking that the client may open it. */
    private fun miniApp(appId: String, clientId: String): JSONObject {
        val miniApp = miniApps.optJSONObject(appId) ?: throw Refused(404, "Mini app $appId not found")
        if (!clients.has(clientId)) throw Refused(403, "Unknown client $clientId")
        val allowed = miniApp.getJSONArray("clients")
        if ((0 until allowed.length()).none { allowed.getString(it) == clientId }) {
            throw Refused(403, "Mini app $appId is not available for client $clientId")
        }
        return miniApp
    }

    private fun settings(appId: String, clientId: String): JSONObject {
        val settings = JSONObject(miniApp(appId, clientId).toString())
        settings.remove("clients")
        return settings.put("hostapp", clients.getJSONObject(clientId))
    }

    private fun login(request: JSONObject): JSONObject {
        val appId = request.getString("app_id")
        val clientId = request.getString("client_id")
        miniApp(appId, clientId)
        val payload = request.getString("payload")
        if (payload.isBlank()) throw Refused(422, "Empty user payload")
        val token = UUID.randomUUID().toString()
        tokens[token] = "$appId/$clientId/$payload"
        val user = JSONObject()
            .put("app_id", appId)
            .put("user", payload)
            .put("additional_user_fields", request.optJSONObject("additional_user_fields") ?: JSONObject())
        return JSONObject().put("token", token).put("payload", user)
    }

    private fun track(request: JSONObject): JSONObject {
        miniApp(request.getString("app_id"), request.getString("client_id"))
        val payload = request.getJSONObject("payload")
        for (key in listOf("platform", "version", "model", "sdk_version")) request.getString(key)
        when (request.getString("action")) {
            "session" -> {
                val start = payload.getLong("start_date")
                val end = payload.getLong("end_date")
                if (end < start) throw Refused(400, "Session ends before it starts")
                payload.getString("device_id")
            }
            "transaction" -> if (payload.length() == 0) throw Refused(400, "Empty transaction")
            else -> throw Refused(400, "Unknown action ${request.getString("action")}")
        }
        events.add(request)
        return JSONObject().put("result", true)
    }
}
