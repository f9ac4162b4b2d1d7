/*
 * Activity helpers: a lazy view lookup and the two dialogs that show page-sent ActionSheetParams
 * and AlertParams, each reporting the chosen id through its callback.
 */
package app.core.util

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.bridge.params.ActionSheetParams
import app.bridge.params.AlertParams
import app.ui.dialog.ButtonColorPicker
import com.garmevia.garmevia.R

/**
 * findViewById runs on first read, so the read must come after setContentView; an id with no view
 * throws NullPointerException from !!.
 */
fun <T : View> Activity.bindView(id: Int): Lazy<T> = lazy { findViewById<T>(id)!! }

/**
 * Lists the options; the chosen option's id goes to onClick.
 */
fun ActionSheetParams.show(activity: Activity, onClick: (Int) -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setItems(options.map { it.title }.toTypedArray()) { _, which -> onClick(options[which].id) }
        .show()
}

/**
 * Up to three buttons (positive, negative, neutral in the given order); destructive ones are coloured.
 */
fun AlertParams.show(activity: Activity, onClick: (String, Int) -> Unit) {
    val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
    val which = listOf(
        DialogInterface.BUTTON_POSITIVE,
        DialogInterface.BUTTON_NEGATIVE,
        DialogInterface.BUTTON_NEUTRAL
    )
    // Only the first three buttons are used: index 0 becomes positive, 1 negative, 2 neutral, so a
    // fourth button is dropped.
    buttons.take(which.size).forEachIndexed { index, button ->
        val listener = DialogInterface.OnClickListener { _, _ -> onClick(requestId, button.id) }
        when (index) {
            0 -> builder.setPositiveButton(button.text, listener)
            1 -> builder.setNegativeButton(button.text, listener)
            else -> builder.setNeutralButton(button.text, listener)
        }
    }
    // Dialog buttons exist only after show, so colouring comes after it and walks the same first
    // three in the same slot order.
    val dialog = builder.show()
    val colorPicker = ButtonColorPicker(
        ContextCompat.getColor(activity, R.color.garmevia_destructive),
        ContextCompat.getColor(activity, R.color.garmevia_button_default)
    )
    buttons.take(which.size).forEachIndexed { index, button ->
        dialog.getButton(which[index])?.setTextColor(colorPicker(button.style))
    }
}
