/*
 * Binding starts in init as soon as an instance is constructed; client and session remain null
 * until the connection callback assigns them, so callers must null-check both.
 */
package app.main.actions

import android.content.ComponentName
import android.content.Context

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

// Binds to Chrome's Custom Tabs service and opens a session once it is connected.
class CustomTabsBinder(
    val context: Context,
) {
    val packageName = "com.android.chrome"
    var client: CustomTabsClient? = null
    var session: CustomTabsSession? = null

    var connection: CustomTabsServiceConnection =
        object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                customTabsClient: CustomTabsClient,
            ) {
                client = customTabsClient
                customTabsClient.warmup(0L)
                // A null callback means navigation events from the tab are not reported here.
                session = client?.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Only client is cleared; session keeps its last value after a disconnect.
                client = null
            }
        }

    init {
        CustomTabsClient.bindCustomTabsService(context, packageName, connection)
    }
}
