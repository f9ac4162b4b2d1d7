package app.bridge.task

import app.bridge.model.LocationParams

/**
 * Runnable that shows the place on the map.
 */
class OpenLocationTask(private val location: LocationParams, private val events: ActivityBaseEvents) : Runnable {
    /**
     * location arrives already parsed, with its own requestId inside.
     */
    override fun run() {
        events.events.showLocation(location)
    }
}
