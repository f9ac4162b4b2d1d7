package app.bridge.task

/**
 * Runnable that forwards a finish for requestId to the display handler.
 */
class FinishTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    override fun run() {
        events.events.finish(requestId)
    }
}
