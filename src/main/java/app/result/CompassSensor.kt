/*
 * Combines the latest accelerometer and magnetometer readings into a rotation matrix and reports
 * the azimuth through onDirectionChanged. start registers for both sensors at UI rate, stop
 * removes every registration, and isAvailable tells whether the device has both sensors.
 */
package app.result

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Direction to magnetic north in degrees (0..360), from the accelerometer and the magnetometer.
 */
class CompassSensor(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    /**
     * Latest reading of each sensor; both are needed before any direction is reported.
     */
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    var onDirectionChanged: ((Float) -> Unit)? = null

    companion object {
        fun isAvailable(sensor: CompassSensor): Boolean =
            sensor.accelerometer != null && sensor.magnetometer != null
    }

    fun start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Only two sensors are registered, so any other event is taken as the magnetic field.
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone()
        else geomagnetic = event.values.clone()
        val rotation = FloatArray(9)
        // Returns early until both readings exist, and reports nothing when getRotationMatrix
        // fails.
        if (SensorManager.getRotationMatrix(rotation, null, gravity ?: return, geomagnetic ?: return)) {
            val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
            // The azimuth comes in radians in -π..π; in degrees, -90 becomes (-90 + 360) % 360 =
            // 270.
            onDirectionChanged?.invoke((Math.toDegrees(orientation[0].toDouble()).toFloat() + 360f) % 360f)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
