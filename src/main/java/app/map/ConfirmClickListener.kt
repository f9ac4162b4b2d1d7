/*
 * When clicked, returns the map camera's centre coordinates to the calling activity as a RESULT_OK
 * result and closes the map screen.
 */
package app.map

import android.app.Activity
import android.view.View
import com.garmevia.ui.map.GarmeviaMapActivity

class ConfirmClickListener(val activity: GarmeviaMapActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.intent.apply {
            // The activity's own launch intent carries these extras back as the result data.
            putExtra("latitude", activity.googleMap!!.cameraPosition.target.latitude)
            putExtra("longitude", activity.googleMap!!.cameraPosition.target.longitude)
        }
        activity.setResult(Activity.RESULT_OK, activity.intent)
        activity.finish()
    }
}
