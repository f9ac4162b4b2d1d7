/*
 * Hands the parsed alert to the gate handler when run, with no checks of its own.
 */
package app.bridge.task

import app.bridge.params.AlertParams

/**
 * Runnable that shows the alert.
 */
class ShowAlertTask(private val alert: AlertParams, private val events: ActivityGateEvents) : Runnable {
    override fun run() {
        events.events.showAlert(alert)
    }
}
