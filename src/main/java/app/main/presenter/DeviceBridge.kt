/*
 * Answers device requests from a web page: haptic vibration, writing and reading the clipboard,
 * and a snapshot of device and display facts. Each handler does its platform work directly, then
 * builds a reply script carrying the caller's requestId and hands it to the evaluateJavascript
 * callback given to the constructor, so the page can match replies to requests. System services
 * are looked up lazily on first use and kept for the bridge's lifetime. vibrate is the one handler
 * that sends no reply.
 */
package app.main.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.location.LocationManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import app.bridge.events.ActivityEventsFlow
import app.bridge.WebAppScripts
import app.bridge.params.HapticFeedbackParams
import app.result.DisplayConstants
import app.result.PermissionsHelper
import com.garmevia.ui.main.GarmeviaActivity
import org.json.JSONObject

internal class DeviceBridge(
    private val activity: GarmeviaActivity,
    private val permissions: PermissionsHelper,
    private val evaluateJavascript: (script: String) -> Unit
) : ActivityEventsFlow {
    /**
     * The safe cast makes this null when the service is not a Vibrator, and every vibrate call
     * then does nothing.
     */
    private val vibrator: Vibrator? by lazy { activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator }
    private val clipboardManager: ClipboardManager by lazy { activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    private val locationManager: LocationManager by lazy { activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    /**
     * The lint check is silenced because the API level test below guards the only call that needs
     * API 26.
     */
    @SuppressLint("NewApi")
    override fun vibrate(hapticFeedback: HapticFeedbackParams) {
        // Durations are in milliseconds. The when covers each enum constant with no else branch,
        // so adding a feedback type will not compile until it gets a duration here.
        val duration = when (hapticFeedback.type) {
            HapticFeedbackParams.HapticFeedbackType.LIGHT -> 10L
            HapticFeedbackParams.HapticFeedbackType.MEDIUM -> 30L
            HapticFeedbackParams.HapticFeedbackType.HEAVY -> 50L
        }
        // VibrationEffect exists only from API 26. Older devices get the deprecated vibrate(long)
        // with the same millisecond duration, at default strength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(
                VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
            )
        } else {
            vibrator?.vibrate(duration)
        }
    }

    /**
     * Replaces the primary clip with a plain-text clip. The reply always reports result true,
     * because nothing here detects a failed write.
     */
    override fun setClipboard(requestId: String, data: String) {
        val clipData = ClipData.newPlainText("GarmeviaSDK", data)
        clipboardManager.setPrimaryClip(clipData)

        // The reply is a JavaScript object literal with unquoted keys, not strict JSON.
        val eventData = "{request_id: ${WebAppScripts.requestIdLiteral(requestId)}, result: true}"
        evaluateJavascript(
            WebAppScripts.dispatchEventScript(
                "GarmeViaWebAppSetClipboard",
                eventData
            )
        )
    }

    override fun getClipboard(requestId: String) {
        // With an empty clipboard or a clip without text this is null, and the page gets "".
        val value = clipboardManager.primaryClip?.getItemAt(0)?.text
        // JSONObject.quote escapes quotes and newlines in the clipboard text, so text such as a"b
        // still reaches the page as a single string literal.
        val eventData = "{request_id: ${WebAppScripts.requestIdLiteral(requestId)}, data: ${JSONObject.quote(value?.toString().orEmpty())}}"
        evaluateJavascript(
            WebAppScripts.dispatchEventScript(
                "GarmeViaWebAppGetClipboard",
                eventData
            )
        )
    }

    /**
     * Deprecation is suppressed for defaultDisplay, getRealSize and configuration.locale, which
     * are used below on purpose.
     */
    @Suppress("DEPRECATION")
    override fun getSystemInfo(requestId: String) {

        val point = Point()
        val wm = activity.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getRealSize fills point with the full physical display in pixels, counting areas that
        // system bars cover.
        wm.defaultDisplay.getRealSize(point)

        // Screen size is reported for portrait orientation: width is the shorter side
        val (screenWidth, screenHeight) = if (point.y > point.x) {
            Pair(point.x, point.y)
        } else {
            Pair(point.y, point.x)
        }

        // The mask keeps only the night bits, and and binds tighter than ==. Any value other than
        // NIGHT_YES, including an undefined mode, reports "light".
        val systemUiMode =
            if (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                "dark"
            } else {
                "light"
            }

        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale. language gives the code only, such as "en", with no region.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.resources.configuration.locales[0].language
        } else {
            activity.resources.configuration.locale.language
        }

        // windowWidth and windowHeight come from the system Resources, not the activity, and are
        // not reordered for portrait, so in landscape they can disagree with screenWidth and
        // screenHeight. pixelRatio is the density factor: 2.75 means one dp is 2.75 pixels.
        // locationAuthorized checks only fine location, so a grant of coarse location alone
        // reports false. locationEnabled checks only the GPS provider.
        val response = mapOf(
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "pixelRatio" to Resources.getSystem().displayMetrics.density,
            "screenWidth" to screenWidth,
            "screenHeight" to screenHeight,
            "windowWidth" to Resources.getSystem().displayMetrics.widthPixels,
            "windowHeight" to Resources.getSystem().displayMetrics.heightPixels,
            "statusBarHeight" to DisplayConstants.statusBarHeight,
            "system" to "Android ${Build.VERSION.RELEASE}",
            "platform" to "Android",
            "SDKVersion" to "1.3.28",
            "cameraAuthorized" to (ActivityCompat.checkSelfPermission(
                permissions.context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED),
            "locationAuthorized" to (ActivityCompat.checkSelfPermission(
                permissions.context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED),
            "locationEnabled" to locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
            "systemUiMode" to systemUiMode,
            "language" to language
        )
        // The requestId and the whole map are handed to the script builder unchanged.
        evaluateJavascript(
            WebAppScripts.systemInfoResponseScript(requestId, response)
        )
    }

}
