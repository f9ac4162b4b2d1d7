/*
 * Inflates two buttons into itself and forwards their clicks to the handlers the owner sets; set
 * recolours both buttons.
 */
package com.garmevia.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garmevia.garmevia.R

/**
 * The "more" and "close" buttons over the mini app, in a light or a dark look.
 */
class ActionButtonsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Null until the owner assigns it; a click before then does nothing.
     */
    var onMoreClick: ((View) -> Unit)? = null
    var onCloseClick: ((View) -> Unit)? = null

    init {
        View.inflate(context, R.layout.garmevia_action_buttons, this)
        findViewById<View>(R.id.more_btn).setOnClickListener { onMoreClick?.invoke(it) }
        findViewById<View>(R.id.close_btn).setOnClickListener { onCloseClick?.invoke(it) }
        set(false)
    }

    /**
     * Light gives a white background with black text; otherwise the background is dark grey with
     * white text.
     */
    fun set(isLight: Boolean) {
        // Both ids must be a TextView or a subclass such as Button in the layout, or the typed
        // lookup fails when used.
        listOf(R.id.more_btn, R.id.close_btn).forEach {
            findViewById<TextView>(it).apply {
                setBackgroundColor(if (isLight) Color.WHITE else Color.DKGRAY)
                setTextColor(if (isLight) Color.BLACK else Color.WHITE)
            }
        }
    }
}
