/*
 * Key-value storage calls keyed by request id; getKeys takes a from/to range, which
 * StorageGetKeysTask builds as offset and offset + count.
 */
package app.bridge.events

/**
 * Key-value storage calls of the page.
 */
interface ActivityEventsStorage {
    fun getItems(requestId: String, keys: Array<String>)
    fun getKeys(requestId: String, from: Int, to: Int)
    fun setItem(requestId: String, key: String, value: Any)
    fun removeItem(requestId: String, key: String)
    fun clearItems(requestId: String)
}
