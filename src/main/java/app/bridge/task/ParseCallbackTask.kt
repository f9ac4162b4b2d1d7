package app.bridge.task

import org.json.JSONObject

class ParseCallbackTask(private val events: ActivityCallbackEvents, private val payload: String) : Runnable {
    override fun run() {
        // Throws JSONException on bad JSON or a missing request_id, before any callback.
        val requestId = JSONObject(payload).getString("request_id")
        events.events.callback(requestId)
    }
}
