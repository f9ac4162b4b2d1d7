package com.garmevia.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.bridge.params.NavigationBarParams

/**
 * The screen's top bar. When it is not enabled it hides once the web content is scrolled down.
 */
class GarmeviaAppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Toolbar(context, attrs) {

    /** The scrolled web view under the bar. */
    var scrollView: View? = null
    var isEnabledBar: Boolean = true
    var contentScrollY: Int = 0

    /**
     * True only when the bar is disabled and the content has scrolled down; at the top (0) it
     * stays.
     */
    val canHide: Boolean
        get() = !isEnabledBar && contentScrollY > 0

    val isVisible: Boolean
        get() = visibility == View.VISIBLE

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Title, colours and back button; a null field or an unknown colour leaves that part unchanged.
     */
    fun set(params: NavigationBarParams) {
        params.title?.let { title = it }
        // parseColor throws on an unknown colour; that colour is then skipped.
        params.backgroundColor?.let { runCatching { Color.parseColor(it) }.onSuccess(::setBackgroundColor) }
        params.showBackButton?.let { show ->
            navigationIcon = if (show) {
                // The back arrow comes from the theme; mutate() lets the tint below change only
                // this copy.
                val attrs = context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.homeAsUpIndicator))
                attrs.getDrawable(0)?.mutate().also { attrs.recycle() }
            } else null
        }
        // Comes after the back button, so a newly set arrow takes the text colour too.
        params.textColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let {
            setTitleTextColor(it)
            navigationIcon?.setTint(it)
        }
    }
}
