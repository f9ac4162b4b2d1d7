package app.bridge.task

/**
 * Runnable that stops the compass for requestId.
 */
class StopCompassTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    /**
     * The task holds no sensor state and carries only requestId.
     */
    override fun run() {
        events.events.stopCompass(requestId)
    }
}
