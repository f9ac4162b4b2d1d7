/*
 * Runnable that forwards one key and a value of any type to the storage handler's setItem.
 */
package app.bridge.task

class StorageSetTask(private val requestId: String, private val key: String, private val value: Any, private val events: ActivityStorageEvents) : Runnable {
    override fun run() {
        events.events.setItem(requestId, key, value)
    }
}
