package app.bridge.task

/**
 * Runnable that passes the items array as is to the handler's getItems.
 */
class StorageGetTask(private val requestId: String, private val items: Array<String>, private val events: ActivityStorageEvents) : Runnable {
    /**
     * The same array object is passed on, so later changes to it are visible to the handler.
     */
    override fun run() {
        events.events.getItems(requestId, items)
    }
}
