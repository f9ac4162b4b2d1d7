package app.bridge.task

import org.json.JSONObject

/**
 * Like GetInitDataTask, this parses the payload only when it runs, so a missing request_id throws
 * there.
 */
class LogoutTask(private val events: ActivityCallbackEvents, private val payload: String) : Runnable {
    override fun run() {
        // Throws JSONException on bad JSON or a missing request_id, before the logout.
        val requestId = JSONObject(payload).getString("request_id")
        events.events.sendLogout(requestId)
    }
}
