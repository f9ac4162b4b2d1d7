package app.bridge.task

/**
 * Runnable that asks the flow handler for the system info.
 */
class GetSystemInfoTask(private val requestId: String, private val events: ActivityFlowEvents) : Runnable {
    /**
     * events.events is looked up at run time, so a replaced handler gets the call.
     */
    override fun run() {
        events.events.getSystemInfo(requestId)
    }
}
