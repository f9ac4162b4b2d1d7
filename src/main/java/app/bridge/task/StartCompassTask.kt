package app.bridge.task

/**
 * Runnable that starts the compass for requestId.
 */
class StartCompassTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    /**
     * Unlike the accelerometer and gyroscope, the compass takes no interval.
     */
    override fun run() {
        events.events.startCompass(requestId)
    }
}
