package app.bridge.task

/**
 * Runnable that forwards a close for requestId to the gate handler.
 */
class CloseTask(private val requestId: String, private val events: ActivityGateEvents) : Runnable {
    override fun run() {
        events.events.close(requestId)
    }
}
