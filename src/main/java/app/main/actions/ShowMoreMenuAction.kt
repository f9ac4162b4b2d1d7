/*
 * A (View) -> Unit click handler that ignores the clicked view and shows the activity's more menu.
 */
package app.main.actions

import android.view.View

import com.garmevia.ui.main.GarmeviaActivity

class ShowMoreMenuAction(
    private val activity: GarmeviaActivity,
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.showMoreMenu()
    }
}
