package app.bridge.task

/**
 * Runnable that forwards a show for requestId to the display handler.
 */
class ShowTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    override fun run() {
        events.events.show(requestId)
    }
}
