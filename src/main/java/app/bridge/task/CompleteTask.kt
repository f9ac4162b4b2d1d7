package app.bridge.task

/**
 * Runnable that reports completion for requestId to the storage handler.
 */
class CompleteTask(private val requestId: String, private val events: ActivityStorageEvents) : Runnable {
    override fun run() {
        events.events.complete(requestId)
    }
}
