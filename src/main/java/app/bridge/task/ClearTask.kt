package app.bridge.task

/**
 * Runnable that clears the handler's state for requestId.
 */
class ClearTask(private val events: ActivityCallbackEvents, private val requestId: String) : Runnable {
    override fun run() {
        events.events.clear(requestId)
    }
}
