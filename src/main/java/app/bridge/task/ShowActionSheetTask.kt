package app.bridge.task

import app.bridge.params.ActionSheetParams

/**
 * Runnable that shows the action sheet.
 */
class ShowActionSheetTask(private val actionSheet: ActionSheetParams, private val events: ActivityGateEvents) : Runnable {
    /**
     * The option list is passed as parsed; an empty list is not rejected here.
     */
    override fun run() {
        events.events.showActionSheet(actionSheet)
    }
}
