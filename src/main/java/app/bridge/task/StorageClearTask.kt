package app.bridge.task

/**
 * Runnable that asks the storage handler to clear every value.
 */
class StorageClearTask(private val requestId: String, private val events: ActivityStorageEvents) : Runnable {
    /**
     * No key list is passed; requestId is the only argument.
     */
    override fun run() {
        events.events.clearItems(requestId)
    }
}
