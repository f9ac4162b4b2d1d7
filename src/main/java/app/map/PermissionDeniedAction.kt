package app.map

import app.miniapp.model.DialogHelper
import com.garmevia.garmevia.R
import com.garmevia.ui.map.GarmeviaMapActivity

//Shown when the location permission was denied; offers to open the settings.
class PermissionDeniedAction(val activity: GarmeviaMapActivity) : () -> Unit {

    override fun invoke() {
        // The dialog has no title and one button. CloseMiniAppTask receives this action when the
        // button is pressed.
        DialogHelper.showDialog(
            activity, null,
            activity.getString(R.string.garmevia_location_permission_denied_text),
            null, activity.getString(R.string.garmevia_open_settings_btn),
            null, CloseMiniAppTask(this))
    }
}
