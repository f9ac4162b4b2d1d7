/*
 * Click handler taking a View that ignores it and closes the activity through closeActivity.
 */
package app.main.actions

import android.view.View

import com.garmevia.ui.main.GarmeviaActivity

class ViewClickDelegate(
    private val activity: GarmeviaActivity,
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.closeActivity()
    }
}
