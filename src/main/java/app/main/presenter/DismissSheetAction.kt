/*
 * Click handler that dismisses the given auth fields dialog.
 */
package app.main.presenter

import android.view.View
import app.ui.dialog.AuthFieldsDialog

class DismissSheetAction(
    private val dialog: AuthFieldsDialog,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
