/*
 * Shows a full-screen bottom sheet menu for a mini app with about, reload, clear-cache, settings
 * and report entries plus a close button. Every entry closes the sheet through cancel(), after
 * invoking its callback if one is set. Callbacks are read at click time, so they may be assigned
 * before or after the dialog is shown.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.miniapp.model.DialogHelper
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContextMenuDialog(context: Context) :
    BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {

    private val dismissButton: ImageView by DialogHelper.lazyView(this, R.id.dismiss_btn)
    private val aboutButton: TextView by DialogHelper.lazyView(this, R.id.about_miniapp)
    private val reloadButton: TextView by DialogHelper.lazyView(this, R.id.reload_miniapp)
    private val clearCacheButton: TextView by DialogHelper.lazyView(this, R.id.clear_cache)
    private val settingsButton: TextView by DialogHelper.lazyView(this, R.id.settings)
    private val reportButton: TextView by DialogHelper.lazyView(this, R.id.report)
    var aboutCallback: (() -> Unit)? = null
    var reloadCallback: (() -> Unit)? = null
    var clearCacheCallback: (() -> Unit)? = null
    var settingsCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.garmevia_context_menu_dialog)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setOnCancelListener { }
        dismissButton.setOnClickListener { cancel() }
        aboutButton.setOnClickListener {
            aboutCallback?.invoke()
            cancel()
        }
        reloadButton.setOnClickListener {
            reloadCallback?.invoke()
            cancel()
        }
        clearCacheButton.setOnClickListener {
            clearCacheCallback?.invoke()
            cancel()
        }
        settingsButton.setOnClickListener {
            settingsCallback?.invoke()
            cancel()
        }
        reportButton.setOnClickListener {
            cancel()
        }


        // The container can only be found after setContentView has run; the !! throws if the
        // bottom sheet frame is absent.
        val bottomSheet =
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> =
            BottomSheetBehavior.from(bottomSheet!!)
        // Expanded state, no collapsed step and zero peek height make the sheet open fully at once
        // and, since it is hideable, go straight to hidden when dragged down.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.peekHeight = 0

        bottomSheetBehavior.isHideable = true
    }
}
