/*
 * Shared helpers: a dialog whose dismiss listener picks the callback, a coroutine bridge for
 * OkHttp calls, the dashboard settings parser, and small view helpers. The object keeps no state,
 * and the Activity.showDialog extension calls showDialog with no title and no negative button.
 */
package app.miniapp.model

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garmevia.data.models.Colors
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object DialogHelper {

    /**
     * A message dialog; each button shows only when its text is given. OK runs okCallback, any
     * other way out runs dismissCallback.
     */
    fun showDialog(
        activity: Activity,
        title: String?,
        message: String?,
        negativeButtonText: String?,
        positiveButtonText: String?,
        dismissCallback: (() -> Unit)?,
        okCallback: (() -> Unit)?
    ): AlertDialog {
        // Written by the positive button's listener and read by the dismiss listener; each call
        // gets its own flag, so dialogs never share it.
        var ok = false
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .apply {
                if (positiveButtonText != null) setPositiveButton(positiveButtonText) { _, _ -> ok = true }
                // A null listener still closes the dialog, so this button ends in dismissCallback.
                if (negativeButtonText != null) setNegativeButton(negativeButtonText, null)
            }
            .setOnDismissListener { if (ok) okCallback?.invoke() else dismissCallback?.invoke() }
            .show()
    }

    /**
     * Suspends until OkHttp answers: a failure resumes with the IOException, a response resumes as
     * is and the caller must close it; cancelling the coroutine cancels the call.
     */
    suspend fun await(call: Call): Response = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)
            override fun onResponse(call: Call, response: Response) = continuation.resume(response)
        })
    }

    /**
     * Reads the dashboard's settings JSON; the text itself is kept as the settings' json.
     */
    fun parseSettings(json: String): MiniAppSettings = with(JSONObject(json)) {
        // colors, miniapp and hostapp are required; a missing one throws JSONException before any
        // value is built.
        val colors = getJSONObject("colors")
        val miniApp = getJSONObject("miniapp")
        val hostApp = getJSONObject("hostapp")
        // Both arrays are optional; when one is absent the range is 0 until 0, so its list is
        // empty and the !! inside map never runs.
        val urls = optJSONArray("white_listed_urls")
        val fields = miniApp.optJSONArray("required_fields")
        // A status outside VERIFIED, NOT_VERIFIED and BLOCKED makes valueOf throw
        // IllegalArgumentException; absent ints read as 0 and full_screen as false, while
        // position, theme and bar colour fall back to RIGHT, DARK and #FFFFFF.
        MiniAppSettings(
            MiniAppStatus.valueOf(getString("status")),
            (0 until (urls?.length() ?: 0)).map { urls!!.getString(it) },
            optInt("version_code"),
            optInt("min_version_code"),
            optBoolean("full_screen"),
            ActionButtonPosition.valueOf(optString("action_button_position", "RIGHT")),
            ActionButtonsTheme.valueOf(optString("action_buttons_theme", "DARK")),
            optString("status_bar_background", "#FFFFFF"),
            Colors(
                colors.getString("primary_color"),
                colors.getString("secondary_color"),
                colors.getString("tertiary_color")
            ),
            MiniAppInfo(
                miniApp.getString("name"),
                miniApp.optString("description"),
                miniApp.optString("logo"),
                miniApp.getString("url"),
                (0 until (fields?.length() ?: 0)).map { fields!!.getString(it) }
            ),
            HostAppInfo(hostApp.getString("name"), hostApp.optString("logo")),
            json
        )
    }

    fun <T : View> lazyView(dialog: Dialog, id: Int): Lazy<T> = lazy { dialog.findViewById<T>(id)!! }

    fun setTopInset(view: View, px: Int) {
        view.setPadding(view.paddingLeft, px, view.paddingRight, view.paddingBottom)
    }
}

fun Activity.showDialog(
    message: String,
    positiveButtonText: String,
    dismissCallback: () -> Unit,
    okCallback: () -> Unit
) = DialogHelper.showDialog(this, null, message, null, positiveButtonText, dismissCallback, okCallback)
