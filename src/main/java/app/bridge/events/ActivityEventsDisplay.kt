/*
 * Sensor calls of the page, each keyed by request id; the accelerometer and gyroscope start calls
 * also carry an interval.
 */
package app.bridge.events

/**
 * Sensor calls of the page.
 */
interface ActivityEventsDisplay {
    fun startAccelerometer(requestId: String, interval: Int)
    fun stopAccelerometer(requestId: String)
    fun startGyroscope(requestId: String, interval: Int)
    fun stopGyroscope(requestId: String)
    fun startCompass(requestId: String)
    fun stopCompass(requestId: String)
}
