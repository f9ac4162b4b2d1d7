package app.bridge.task

/**
 * Runnable that sets the action buttons' look.
 */
class SetActionButtonTask(private val isLight: Boolean, private val events: ActivityGateEvents) : Runnable {
    /**
     * isLight is handed on unchanged as setActionButtonsVisible's visible argument.
     */
    override fun run() {
        events.events.setActionButtonsVisible(isLight)
    }
}
