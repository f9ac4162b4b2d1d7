package app.bridge.task

/**
 * Runnable that starts the gyroscope with the interval passed through unchanged.
 */
class StartGyroscopeTask(private val requestId: String, private val interval: Int, private val events: ActivityDisplayEvents) : Runnable {
    /**
     * No bounds are checked, so a zero or negative interval goes through.
     */
    override fun run() {
        events.events.startGyroscope(requestId, interval)
    }
}
