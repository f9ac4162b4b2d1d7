/*
 * Handles each script string by passing it directly to the activity's evaluateJavascript method.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

class EvaluateJsHandler(
    private val activity: GarmeviaActivity,
) : (String) -> Unit {
    override fun invoke(script: String) {
        activity.evaluateJavascript(script)
    }
}
