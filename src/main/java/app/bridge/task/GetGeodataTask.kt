package app.bridge.task

import org.json.JSONObject

/**
 * The payload is parsed only when run, so bad JSON throws inside run, not at construction.
 */
class GetGeodataTask(private val events: ActivityBaseEvents, private val payload: String) : Runnable {
    override fun run() {
        // getString throws if request_id is missing, so requestLocation runs only for payloads that
        // carry it.
        val requestId = JSONObject(payload).getString("request_id")
        events.events.requestLocation(requestId)
    }
}
