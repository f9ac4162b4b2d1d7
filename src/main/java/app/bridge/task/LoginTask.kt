package app.bridge.task

import org.json.JSONObject

/**
 * The payload is parsed only when the task runs; nothing is validated when it is built.
 */
class LoginTask(private val events: ActivityCallbackEvents, private val payload: String) : Runnable {
    override fun run() {
        // Both request_id and confirmModalText are required; a missing one throws and no access
        // sheet is shown.
        val json = JSONObject(payload)

        val requestId = json.getString("request_id")
        val message = json.getString("confirmModalText")

        events.events.showAccessSheet(requestId, message)
    }
}
