package app.bridge.task

/**
 * Runnable that hands the raw payload string for requestId to the tracking handler.
 */
class TrackTask(private val requestId: String, private val payload: String, private val events: ActivityCallbackEvents) : Runnable {
    /**
     * payload is not parsed here, so any string reaches trackEvent.
     */
    override fun run() {
        events.events.trackEvent(requestId, payload)
    }
}
