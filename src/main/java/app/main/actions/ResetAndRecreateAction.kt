/*
 * Calls reset on the activity's view model first, then recreates the activity.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

class ResetAndRecreateAction(
    private val activity: GarmeviaActivity,
) : () -> Unit {
    override fun invoke() {
        activity.getViewModel().reset()
        activity.recreate()
    }
}
