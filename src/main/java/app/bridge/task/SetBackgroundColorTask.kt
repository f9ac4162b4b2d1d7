package app.bridge.task

/**
 * Runnable that forwards the background color to the gate handler.
 */
class SetBackgroundColorTask(private val color: String, private val events: ActivityGateEvents) : Runnable {
    /**
     * The color string is not parsed or checked here; the handler gets it raw.
     */
    override fun run() {
        events.events.setRootColor(color)
    }
}
