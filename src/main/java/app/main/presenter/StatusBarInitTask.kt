/*
 * Wires the presenter's app bar to a scrolling view and gives the bar its starting state. It reads
 * the enabled flag and the status-bar background from the view model. It then hooks a scroll
 * listener built from the bar, and sends navigation clicks to the activity's back handling.
 */
package app.main.presenter

import android.view.View
import app.appbar.AppBarScrollListener
import app.miniapp.model.DialogHelper
import app.bridge.params.NavigationBarParams
import app.result.DisplayConstants

internal class StatusBarInitTask(
    private val host: WebAppPresenter,
    private val view: View
) : Runnable {

    override fun run() {
        val bar = host.appBar
        val isBarEnabled = host.viewModel.isEnabled()
        val statusBarBackground = host.viewModel.miniAppSettings.statusBarBackground
        // scrollView is set before the listener is attached, so the listener never sees a bar
        // without its view.
        bar.scrollView = view
        bar.isEnabledBar = isBarEnabled
        // Each run adds one more listener, so running this task twice makes every scroll reach two
        // listeners.
        view.viewTreeObserver?.addOnScrollChangedListener(
            AppBarScrollListener(
                bar
            )
        )
        // With the bar disabled, the status-bar gap is applied to the bar's parent and cleared
        // from the bar itself.
        if (!isBarEnabled) {
            // The cast assumes the bar already has a View parent when the task runs.
            val parent = bar.parent as View
            DialogHelper.setTopInset(
                parent,
                DisplayConstants.statusBarHeight
            )
            DialogHelper.setTopInset(
                bar,
                0
            )
        }
        bar.set(
            NavigationBarParams(
                backgroundColor = statusBarBackground
            )
        )
        bar.setNavigationOnClickListener {
            host.activity.onBackPressed()
        }
    }
}
