package app.bridge.task

/**
 * Runnable that asks the storage handler for the value under key.
 */
class ValueTask(private val requestId: String, private val key: String, private val events: ActivityStorageEvents) : Runnable {
    override fun run() {
        events.events.value(requestId, key)
    }
}
