package app.bridge.task

/**
 * Runnable that stops the accelerometer for requestId.
 */
class StopAccelerometerTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    /**
     * Stopping takes a requestId too, just as the start call does.
     */
    override fun run() {
        events.events.stopAccelerometer(requestId)
    }
}
