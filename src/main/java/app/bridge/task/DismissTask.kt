package app.bridge.task

/**
 * Runnable that forwards a dismiss for requestId to the handler.
 */
class DismissTask(private val requestId: String, private val events: ActivityBaseEvents) : Runnable {
    override fun run() {
        events.events.dismiss(requestId)
    }
}
