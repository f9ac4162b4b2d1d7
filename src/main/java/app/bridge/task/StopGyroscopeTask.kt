package app.bridge.task

/**
 * Runnable that stops the gyroscope for requestId.
 */
class StopGyroscopeTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    /**
     * Nothing is stopped here directly; the handler does all the stopping.
     */
    override fun run() {
        events.events.stopGyroscope(requestId)
    }
}
