/*
 * Looks up the system status bar height in pixels on each read, giving 0 when no such dimension
 * exists.
 */
package app.result

import android.content.res.Resources

object DisplayConstants {
    val statusBarHeight: Int
        get() {
            val resources = Resources.getSystem()
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }
}
