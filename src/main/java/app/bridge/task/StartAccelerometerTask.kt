package app.bridge.task

/**
 * Runnable that starts the accelerometer with the interval passed through unchanged.
 */
class StartAccelerometerTask(private val requestId: String, private val interval: Int, private val events: ActivityDisplayEvents) : Runnable {
    /**
     * The unit and range of interval are left entirely to the handler.
     */
    override fun run() {
        events.events.startAccelerometer(requestId, interval)
    }
}
