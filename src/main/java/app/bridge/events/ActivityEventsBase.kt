package app.bridge.events

import app.bridge.model.LocationParams

/**
 * Location calls of the page.
 */
interface ActivityEventsBase {
    /**
     * showLocation takes no separate requestId because LocationParams carries its own.
     */
    fun requestLocation(requestId: String)
    fun chooseLocation(requestId: String)
    fun showLocation(location: LocationParams)
}
