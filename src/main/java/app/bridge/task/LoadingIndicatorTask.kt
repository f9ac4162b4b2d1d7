package app.bridge.task

import org.json.JSONObject

/**
 * The payload is parsed at run time; an isVisible that is not a boolean throws there as well.
 */
class LoadingIndicatorTask(private val events: ActivityGateEvents, private val payload: String) : Runnable {
    override fun run() {
        // isVisible is required; a body without it throws and the indicator stays as it is.
        val visible = JSONObject(payload).getBoolean("isVisible")
        events.events.setLoadingVisible(visible)
    }
}
