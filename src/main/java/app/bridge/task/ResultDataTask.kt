package app.bridge.task

/**
 * Runnable that reports a result carrying data for requestId.
 */
class ResultDataTask(private val requestId: String, private val data: String, private val events: ActivityFlowEvents) : Runnable {
    override fun run() {
        events.events.result(requestId, data)
    }
}
