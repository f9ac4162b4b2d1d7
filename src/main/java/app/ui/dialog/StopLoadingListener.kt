package app.ui.dialog

import android.content.DialogInterface

/**
 * OK on the stop prompt ends the loading.
 */
class StopLoadingListener(private val loadingDialog: LoadingDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Which button was pressed is not checked; any click dismisses the loading dialog.
        loadingDialog.dismiss()
    }
}
