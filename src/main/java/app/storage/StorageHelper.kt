package app.storage

import android.content.Context
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Keeps each value as JSON text in a preferences file of its own mini app.
 */
class StorageHelper(context: Context, appId: String) : StorageManager {
    private val prefs = context.getSharedPreferences("GarmeviaSDK_Storage_$appId", Context.MODE_PRIVATE)

    /**
     * A missing key comes back with a null value.
     */
    override fun getItems(keys: Array<String>): Map<String, Any?> =
        keys.associateWith { key -> prefs.getString(key, null)?.let { JSONTokener(it).nextValue() } }

    /**
     * Keys in sorted order, from index from (inclusive) to index to (exclusive).
     */
    override fun getKeys(from: Int, to: Int): List<String> {
        // Sorted anew on each call, so indexes stay stable while the keys do not change.
        val keys = prefs.all.keys.sorted()
        // Both ends are clamped and to never falls below from, so subList cannot throw: with 3
        // keys, (-1, 10) gives all 3 and (5, 1) gives none.
        return keys.subList(from.coerceIn(0, keys.size), to.coerceIn(from.coerceIn(0, keys.size), keys.size))
    }

    override fun setItem(key: String, value: Any) {
        // Strings are quoted so they read back as strings; other values are stored by toString(),
        // so 5 reads back as a number.
        val json = if (value is String) JSONObject.quote(value) else value.toString()
        prefs.edit().putString(key, json).apply()
    }

    override fun removeItem(key: String) = prefs.edit().remove(key).apply()

    override fun clearItems() = prefs.edit().clear().apply()
}
