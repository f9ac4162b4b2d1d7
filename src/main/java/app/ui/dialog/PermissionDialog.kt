/*
 * Shows a full-screen bottom sheet asking the user to grant a mini app camera or location access,
 * with the mini app's logo and a message naming it. It uses the same base layout as the login
 * dialog and finds its views by id after setContentView. The OK view calls okCallback; the dismiss
 * view and any cancel, such as a back press, call dismissCallback; each then dismisses the dialog.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.miniapp.model.MiniAppInfo
import app.miniapp.model.PermissionType
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

class PermissionDialog(
    context: Context, private val miniAppInfo: MiniAppInfo,
    private val permission: PermissionType
) :
    BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {

    private var dismissView: View? = null
    private var okView: View? = null
    var dismissCallback: (() -> Unit)? = null
    var okCallback: (() -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.garmevia_base_dialog)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val messageView = findViewById<TextView>(R.id.message)
        val logoView = findViewById<ImageView>(R.id.logo)
        if (miniAppInfo.logo.isNotBlank()) {
            Picasso.get().load(miniAppInfo.logo).into(logoView)
        }
        // With no else branch, this when expression must cover every PermissionType, so a new type
        // needs its own message here.
        messageView?.text = when (permission) {
            PermissionType.CAMERA -> {
                String.format(
                    context.getString(R.string.garmevia_sdk_permission_camera_text),
                    miniAppInfo.name
                )
            }
            PermissionType.LOCATION -> {
                String.format(
                    context.getString(R.string.garmevia_sdk_permission_location_text),
                    miniAppInfo.name
                )
            }
        }

        dismissView = findViewById(R.id.dismiss_view)
        dismissView?.setOnClickListener {
            dismissCallback?.invoke()
            dismiss()
        }

        okView = findViewById(R.id.ok)
        okView?.setOnClickListener {
            okCallback?.invoke()
            dismiss()
        }

        // Closing by cancel, such as a back press, reports through dismissCallback just as the
        // dismiss view does.
        setOnCancelListener {
            dismissCallback?.invoke()
            dismiss()
        }
    }
}
