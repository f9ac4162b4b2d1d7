package app.main.actions

import android.content.Intent

import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.settings.MiniappSettingsActivity

class OpenSettingsAction(
    private val activity: GarmeviaActivity,
) : () -> Unit {
    override fun invoke() {
        // The settings screen reads the app id from the "garmevia_app_id" extra key.
        activity.startActivity(
            Intent(activity, MiniappSettingsActivity::class.java)
                .putExtra("garmevia_app_id", activity.getViewModel().appId)
        )
    }
}
