/*
 * Contract for one mini app's key-value store; getKeys pages through keys by index range.
 */
package app.storage

/**
 * One mini app's key-value store.
 */
interface StorageManager {
    fun getItems(keys: Array<String>): Map<String, Any?>
    fun getKeys(from: Int, to: Int): List<String>
    fun setItem(key: String, value: Any)
    fun removeItem(key: String)
    fun clearItems()
}
