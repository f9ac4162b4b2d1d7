/*
 * Shows a non-cancelable loading spinner on a transparent background, switched on and off by
 * setLoading. Each show restarts a 30-second timer; when it runs out, a separate non-cancelable
 * prompt appears whose OK button is handled by StopLoadingListener. Dismissing stops the timer and
 * hides that prompt as well.
 */
package app.ui.dialog

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.garmevia.garmevia.R

class LoadingDialog(context: Context) : AlertDialog(context) {

    private var timer: CountDownTimer? = null
    private val stopDialog by lazy {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(R.string.garmevia_stop_loading_dialog_msg)
            .setPositiveButton(android.R.string.ok, StopLoadingListener(this))
            .create()
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.garmevia_loading_dialog, null)
        setCancelable(false)
        setView(view)
        window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }

    fun setLoading(loading: Boolean) {
        if (loading) show()
        else dismiss()
    }

    override fun show() {
        super.show()
        // Cancelling the earlier timer keeps repeated show() calls from leaving several countdowns
        // running.
        timer?.cancel()
        // Offers to stop loading once it has lasted 30 seconds
        timer = object : CountDownTimer(30000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                stopDialog.show()
            }
        }.start()
    }


    override fun dismiss() {
        timer?.cancel()
        // Because stopDialog is lazy, this builds it if it has never been shown.
        stopDialog.dismiss()
        super.dismiss()
    }
}
