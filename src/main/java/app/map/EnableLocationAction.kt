/*
 * Used as a no-argument function, it turns on the map's my-location layer and requests the last
 * known location when the GPS provider is enabled. Otherwise it shows a dialog offering to open
 * the location settings.
 */
package app.map

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationManager
import app.miniapp.model.DialogHelper
import com.garmevia.garmevia.R
import com.garmevia.ui.map.GarmeviaMapActivity
import com.google.android.gms.tasks.Task

class EnableLocationAction(val activity: GarmeviaMapActivity,
                           val showMyLocation: Boolean,
                           val showLocationButton: Boolean) : () -> Unit {

    /**
     * Silences the missing-location-permission lint check for the my-location layer and fused
     * location calls below.
     */
    @SuppressLint("MissingPermission")
    override fun invoke() {
        val locationManager = activity.locationManager.value
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.googleMap?.isMyLocationEnabled = true
            // The map's built-in my-location button stays hidden even though the location layer is
            // on.
            activity.googleMap?.uiSettings?.isMyLocationButtonEnabled = false
            //request the last known location
            val task: Task<Location> = GarmeviaMapActivity.getFusedLocationClient(activity).lastLocation
            // CustomEventTask gets this action and runs once the lastLocation task finishes,
            // whether it succeeded or failed.
            task.addOnCompleteListener(CustomEventTask(this))
        } else {
            // GPS is off - offer to open the location settings
            DialogHelper.showDialog(
                    activity, null,
                    activity.getString(R.string.garmevia_system_location_disabled_text),
                    null, activity.getString(R.string.garmevia_open_location_settings_btn),
                    null, ChooseLocationTask(this))
        }
    }
}
