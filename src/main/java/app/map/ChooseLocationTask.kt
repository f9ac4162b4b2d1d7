package app.map

import android.content.Intent
import android.provider.Settings

/**
 * Opens the system location settings so the user can turn GPS on.
 */
class ChooseLocationTask(val action: EnableLocationAction) : () -> Unit {

    /**
     * This only opens the settings screen; nothing here waits for the user's choice.
     */
    override fun invoke() {
        action.activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
