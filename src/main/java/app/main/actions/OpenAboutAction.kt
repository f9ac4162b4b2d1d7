package app.main.actions

import android.content.Intent

import com.garmevia.ui.about.MiniappAboutActivity
import com.garmevia.ui.main.GarmeviaActivity

class OpenAboutAction(
    private val activity: GarmeviaActivity,
) : () -> Unit {
    override fun invoke() {
        // The about screen receives the app id under the "garmevia_app_id" extra key.
        activity.startActivity(
            Intent(activity, MiniappAboutActivity::class.java)
                .putExtra("garmevia_app_id", activity.getViewModel().appId)
        )
    }
}
