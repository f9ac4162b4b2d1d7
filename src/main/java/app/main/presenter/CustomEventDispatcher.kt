/*
 * Forwards custom events from the web bridge to the listener on the view model's current mini app,
 * passing the activity and mini app along; with no listener set, nothing happens.
 */
package app.main.presenter

import app.bridge.events.CustomEventHandler
import app.main.actions.MiniAppViewModel
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.MiniApp
import com.garmevia.ui.main.GarmeviaActivity

class CustomEventDispatcher(
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
) : CustomEventHandler {
    override fun dispatchCustomEvent(customEvent: CustomEvent) {
        val miniApp: MiniApp = viewModel.miniApp
        miniApp.customEventListener?.handle(activity, miniApp, customEvent)
    }
}
