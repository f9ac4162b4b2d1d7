package app.bridge.task

/**
 * Runnable that asks the storage handler to remove the value under key.
 */
class StorageRemoveTask(private val requestId: String, private val key: String, private val events: ActivityStorageEvents) : Runnable {
    /**
     * A key that isn't stored is still forwarded; nothing is checked here.
     */
    override fun run() {
        events.events.removeItem(requestId, key)
    }
}
