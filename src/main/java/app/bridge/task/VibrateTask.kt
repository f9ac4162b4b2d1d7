/*
 * Forwards the requested haptic strength, unchanged, to the flow handler's vibrate when run.
 */
package app.bridge.task

import app.bridge.params.HapticFeedbackParams

/**
 * Runnable that vibrates the device.
 */
class VibrateTask(private val hapticFeedback: HapticFeedbackParams, private val events: ActivityFlowEvents) : Runnable {
    override fun run() {
        events.events.vibrate(hapticFeedback)
    }
}
