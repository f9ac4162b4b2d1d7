/*
 * Lets a Kotlin lambda taking a non-null View act as View.OnClickListener.
 */
package app.ui.dialog

import android.view.View

class ClickListenerAdapter(private val listener: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View?) {
        listener(view!!)
    }
}
