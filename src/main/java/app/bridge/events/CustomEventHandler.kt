package app.bridge.events

import com.garmevia.js.params.CustomEvent

/**
 * Hands the page's custom events to the host.
 */
interface CustomEventHandler {
    /**
     * CustomEventTask passes the event on exactly as it received it.
     */
    fun dispatchCustomEvent(customEvent: CustomEvent)
}
