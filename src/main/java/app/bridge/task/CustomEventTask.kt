package app.bridge.task

import com.garmevia.js.params.CustomEvent

/**
 * Runnable that hands the page's custom event to the host.
 */
class CustomEventTask(private val customEvent: CustomEvent, private val events: ActivityWebScripts) : Runnable {
    /**
     * The handler comes from events.events at run time, not at construction.
     */
    override fun run() {
        events.events.dispatchCustomEvent(customEvent)
    }
}
