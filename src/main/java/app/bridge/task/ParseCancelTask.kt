package app.bridge.task

import org.json.JSONObject

class ParseCancelTask(private val events: ActivityCallbackEvents, private val payload: String) : Runnable {
    override fun run() {
        // The cancel goes out only once the payload parses and holds request_id.
        val requestId = JSONObject(payload).getString("request_id")
        events.events.cancel(requestId)
    }
}
