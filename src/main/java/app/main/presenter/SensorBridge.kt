/*
 * Streams accelerometer, gyroscope and compass readings to a mini app page as JavaScript events
 * passed to the evaluateJavascript lambda. Each start call first tells the page whether the sensor
 * exists and then registers the matching listener. Each stop call replies true and unregisters
 * that listener. The two motion listeners are fixed objects so that stop can unregister exactly
 * what start registered. The compass is built once, on first use, and stays null on devices that
 * cannot provide one.
 */
package app.main.presenter

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.bridge.events.ActivityEventsDisplay
import app.bridge.WebAppScripts
import app.result.CompassSensor
import com.garmevia.ui.main.GarmeviaActivity
import org.json.JSONObject

class SensorBridge(
    private val activity: GarmeviaActivity,
    private val evaluateJavascript: (String) -> Unit
) : ActivityEventsDisplay {

    /**
     * Looked up on first use, so no system service is fetched until a sensor method runs.
     */
    private val sensorManager by lazy { activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    // Null when the device cannot provide a compass
    private val compass: CompassSensor? by lazy {
        val sensor = CompassSensor(activity)
        if (CompassSensor.isAvailable(sensor)) sensor else null
    }

    private val accelerometerListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Only the first three values of the event are sent, as x, y and z.
            val (x, y, z) = event.values

            val vector = "{x: $x, y: $y, z: $z}"

            evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppOnAccelerometerChange", vector))
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    private val gyroscopeListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val (x, y, z) = event.values

            val vector = "{x: $x, y: $y, z: $z}"

            evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppOnGyroscopeChange", vector))
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    override fun startAccelerometer(requestId: String, interval: Int) {

        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // The result only tells whether a default accelerometer exists. The reply goes out before
        // registration, and interval is handed to registerListener as its sampling period.
        val result = sensor != null

        val responseBody = "{request_id: ${jsonRequestId(requestId)}, result: $result }"

        evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppStartAccelerometer", responseBody))

        sensor?.let {
            sensorManager.registerListener(
                accelerometerListener, it, interval
            )
        }
    }

    override fun stopAccelerometer(requestId: String) {

        val responseBody = "{request_id: ${jsonRequestId(requestId)}, result: true }"

        evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppStopAccelerometer", responseBody))

        // Reports true whether or not the accelerometer was running; unregistering this listener
        // stops it on every sensor it was registered with.
        sensorManager.unregisterListener(accelerometerListener)
    }

    override fun startGyroscope(requestId: String, interval: Int) {

        // Same order as startAccelerometer: reply first, then register only when a default
        // gyroscope exists.
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        val result = sensor != null

        val responseBody = "{request_id: ${jsonRequestId(requestId)}, result: $result }"

        evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppStartGyroscope", responseBody))

        sensor?.let {
            sensorManager.registerListener(
                gyroscopeListener, it, interval
            )
        }

    }

    override fun stopGyroscope(requestId: String) {

        val responseBody = "{request_id: ${jsonRequestId(requestId)}, result: true }"

        evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppStopGyroscope", responseBody))

        sensorManager.unregisterListener(gyroscopeListener)

    }

    override fun startCompass(requestId: String) {
        // The callback is set before start so that the first direction readings already have a
        // receiver; with no compass, both calls are skipped and the reply says false.
        compass?.onDirectionChanged = { value ->
            val vector = "{direction: $value}"

            evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppOnCompassChange", vector))
        }

        compass?.start()

        val enabled = compass != null

        val responseBody = "{request_id: ${jsonRequestId(requestId)}, result: $enabled }"

        evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppStartCompass", responseBody))
    }

    override fun stopCompass(requestId: String) {
        // Also replies true when no compass exists, since the stop call is then skipped.
        compass?.stop()

        val responseBody = "{request_id: ${jsonRequestId(requestId)}, result: true }"

        evaluateJavascript(WebAppScripts.dispatchEventScript("GarmeViaWebAppStopCompass", responseBody))
    }

    /**
     * Same rule as in MiniAppWebBridge: "7" stays 7, and any other id is quoted and escaped.
     */
    private fun jsonRequestId(requestId: String): String =
        if (requestId.toBigDecimalOrNull() != null) requestId else JSONObject.quote(requestId)

}
