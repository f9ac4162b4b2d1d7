/*
 * Shows a full-screen bottom sheet asking the user to approve a mini app's login, with the mini
 * app's logo and name plus a message from the caller. When required fields are given, the OK
 * button shows the allow text and an extra line lists the field names; otherwise that line is
 * hidden. Both click listeners are read once in onCreate, so assign them before the dialog is
 * first shown.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.miniapp.model.DialogHelper
import app.miniapp.model.MiniAppInfo
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

class AuthFieldsDialog(
    context: Context, private val miniAppInfo: MiniAppInfo, private val messageText: String,
    private val requiredFields: List<String>?
) : BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {
    private val dismissView: View by DialogHelper.lazyView(this, R.id.dismiss_view)
    val okButton: Button by DialogHelper.lazyView(this, R.id.ok)
    private val messageView: TextView by DialogHelper.lazyView(this, R.id.message)
    val fieldsView: TextView by DialogHelper.lazyView(this, R.id.fields)
    private val logoView: ImageView by DialogHelper.lazyView(this, R.id.logo)

    /**
     * Wrapped in ClickListenerAdapter during onCreate, so assigning it later never reaches the
     * view; a null value leaves the view with no click handler.
     */
    var dismissListener: ((View) -> Unit)? = null
    var okListener: ((View) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.garmevia_base_dialog)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (miniAppInfo.logo.isNotBlank()) {
            Picasso.get().load(miniAppInfo.logo).into(logoView)
        }
        messageView.text = messageText

        if (!requiredFields.isNullOrEmpty()) {
            okButton.setText(R.string.garmevia_login_allow)
            fieldsView.visibility = View.VISIBLE
            // Each name loses its underscores and gets an upper-case first letter, e.g.
            // phone_number becomes Phonenumber, and a list of email and phone_number ends up shown
            // as Email, Phonenumber.
            val fieldNames =
                requiredFields.map { it.replace("_", "").capitalize() }
            // Joins the field names with ", ", starting from the first element as-is
            val fieldNamesText = fieldNames.foldIndexed("") { index, acc, s ->
                if (index != 0) "$acc, $s" else s
            }
            val templateString = context.getString(R.string.garmevia_auth_required_fields_text)
            fieldsView.text = String.format(templateString, miniAppInfo.name) + "\n" +
                fieldNamesText
        } else {
            fieldsView.visibility = View.GONE
            okButton.setText(R.string.garmevia_login_ok)
        }

        dismissView.setOnClickListener(dismissListener?.let { ClickListenerAdapter(it) })
        okButton.setOnClickListener(okListener?.let { ClickListenerAdapter(it) })
    }
}
