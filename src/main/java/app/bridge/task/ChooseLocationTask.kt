package app.bridge.task

/**
 * Runnable that asks the location handler to pick a place for requestId.
 */
class ChooseLocationTask(private val requestId: String, private val events: ActivityBaseEvents) : Runnable {
    /**
     * events.events is read when the task runs, so the handler in place then gets the call.
     */
    override fun run() {
        events.events.chooseLocation(requestId)
    }
}
