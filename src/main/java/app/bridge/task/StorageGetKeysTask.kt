package app.bridge.task

/**
 * Runnable that asks for count keys starting at offset; no range is checked here.
 */
class StorageGetKeysTask(private val requestId: String, private val count: Int, private val offset: Int, private val events: ActivityStorageEvents) : Runnable {
    /**
     * Offset 10 and count 5 give from 10 and to 15.
     */
    override fun run() {
        events.events.getKeys(requestId, offset, offset + count)
    }
}
