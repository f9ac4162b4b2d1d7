/*
 * Rebuilds its children from TabBarParams on each set call, one equal-width text tab per item, and
 * hides itself when the params say so.
 */
package com.garmevia.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.bridge.params.TabBarParams

/**
 * A row of tabs set by the page; a click reports the tab's id.
 */
class BottomTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var onTabClick: ((Int) -> Unit)? = null

    fun set(params: TabBarParams) {
        // Old tabs are removed first, so repeated calls don't stack them.
        removeAllViews()
        params.items.forEach { item ->
            addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px on each
                // side.
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                // Reports the item's own id, not its position in the row.
                setOnClickListener { onTabClick?.invoke(item.id) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        visibility = if (params.isVisible) View.VISIBLE else View.GONE
    }
}
