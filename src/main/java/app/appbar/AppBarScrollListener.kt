/*
 * On each scroll change, stores the scroll view's offset on the app bar, then hides the bar if
 * hideable and visible.
 */
package app.appbar

import android.view.ViewTreeObserver
import com.garmevia.ui.view.GarmeviaAppBar

class AppBarScrollListener(val appBar: GarmeviaAppBar) : ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        appBar.contentScrollY = appBar.scrollView!!.scrollY
        if (appBar.canHide && appBar.isVisible) {
            appBar.hide()
        }
    }
}
