/*
 * Serves key-value storage requests from a web page, scoped to the mini-app's appId. The
 * StorageHelper is built on first use, so viewModel.appId is read once, at the first storage call,
 * and stays fixed after that. Each handler runs its storage operation, then sends a reply script
 * through the evaluateJavascript callback. Reads return data in the reply, while set, remove and
 * clear all send the same bare acknowledgement.
 */
package app.main.presenter

import app.bridge.events.ActivityEventsStorage
import app.bridge.WebAppScripts
import app.main.actions.MiniAppViewModel
import app.storage.StorageHelper
import app.storage.StorageManager
import com.garmevia.ui.main.GarmeviaActivity
import org.json.JSONArray
import org.json.JSONObject

internal class StorageBridge(
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
    private val evaluateJavascript: (script: String) -> Unit
) : ActivityEventsStorage {

    /**
     * A change to appId after the first call does not change which storage this bridge uses.
     */
    private val storage: StorageManager by lazy { StorageHelper(activity, viewModel.appId) }

    override fun getItems(requestId: String, keys: Array<String>) {
        val items = storage.getItems(keys)
        val dataArr = JSONArray()
        // The array order follows the iteration order of the map that storage.getItems returns.
        // Each entry becomes an object of the form {"key": k, "value": v}.
        for ((k, v) in items) {
            dataArr.put(JSONObject().put("key", k).put("value", v))
        }
        // The payload is a JavaScript object literal spliced into the script, not JSON; a numeric
        // requestId goes in as a number, any other as a quoted string.
        val data =
            "{request_id: ${WebAppScripts.requestIdLiteral(requestId)}, keys: $dataArr}"
        evaluateJavascript(
            WebAppScripts.dispatchEventScript(
                "GarmeViaWebAppStorageGet",
                data
            )
        )
    }


    override fun getKeys(requestId: String, from: Int, to: Int) {
        // from and to are passed through unchanged, so how the range is read depends on
        // StorageManager.
        val keys = storage.getKeys(from, to)
        val data =
            "{request_id: ${WebAppScripts.requestIdLiteral(requestId)}, keys: ${JSONArray(keys)}}"
        evaluateJavascript(
            WebAppScripts.dispatchEventScript(
                "GarmeViaWebAppStorageGetKeys",
                data
            )
        )
    }

    override fun setItem(
        requestId: String,
        key: String,
        value: Any
    ) {
        // The acknowledgement below carries only the requestId, so the page tells set, remove and
        // clear replies apart by requestId alone.
        storage.setItem(key, value)
        evaluateJavascript(
            WebAppScripts.storageSetResponseScript(requestId)
        )
    }

    override fun removeItem(requestId: String, key: String) {
        storage.removeItem(key)
        evaluateJavascript(
            WebAppScripts.storageSetResponseScript(requestId)
        )
    }

    override fun clearItems(requestId: String) {
        // Clears only the storage built for this bridge's appId, then sends the same
        // acknowledgement as the other writes.
        storage.clearItems()
        evaluateJavascript(
            WebAppScripts.storageSetResponseScript(requestId)
        )
    }

}
