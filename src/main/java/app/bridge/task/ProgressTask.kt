package app.bridge.task

/**
 * Runnable that forwards a progress value for requestId, passed through unchanged.
 */
class ProgressTask(private val requestId: String, private val progress: Int, private val events: ActivityDisplayEvents) : Runnable {
    override fun run() {
        events.events.setProgress(requestId, progress)
    }
}
