package app.map

import android.location.Location
import com.garmevia.ui.map.GarmeviaMapActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Moves the map to the last known location, when there is one and the map should show it.
 */
class CustomEventTask(val action: EnableLocationAction) : OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        // A failed task throws on result, so only a successful one is read.
        val location = if (task.isSuccessful) task.result else null
        // The last location can be null even when the task succeeds; in that case the camera stays
        // where it is.
        if (location != null && action.showMyLocation) {
            // With no map yet, ?. skips the camera move.
            action.activity.googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), GarmeviaMapActivity.ZOOM)
            )
        }
    }
}
