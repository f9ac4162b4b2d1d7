/*
 * Wipes the activity's WebView history and cache, including disk files, reloads the page, then
 * recreates the activity.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

class ClearWebDataAction(
    private val activity: GarmeviaActivity
) : () -> Unit {
    override fun invoke() {
        activity.getWebView().clearHistory()
        activity.getWebView().clearCache(true)
        activity.getWebView().reload()
        activity.recreate()
    }
}
