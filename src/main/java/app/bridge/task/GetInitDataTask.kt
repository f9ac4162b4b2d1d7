package app.bridge.task

import org.json.JSONObject

/**
 * Parsing waits until run, so a malformed payload throws on whatever thread runs the task.
 */
class GetInitDataTask(private val events: ActivityCallbackEvents, private val payload: String) : Runnable {
    override fun run() {
        // The init data goes out only once the payload parses and holds request_id.
        val requestId = JSONObject(payload).getString("request_id")
        events.events.sendInitData(requestId)
    }
}
