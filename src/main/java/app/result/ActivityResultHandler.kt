/*
 * Routes activity results to per-request callbacks. A caller sets a callback property, or calls
 * openAppSettings, which sets the callback and launches the app details screen. The host activity
 * then forwards onActivityResult here. Each request code maps to one callback.
 * handleActivityResult returns true for the six known codes and false for any other code, so the
 * host can handle those itself.
 */
package app.result

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class ActivityResultHandler(val activity: Activity) {
    /**
     * Each launch is matched to its result only by these codes, so they must stay distinct.
     */
    val qrRequestCode = 1000
    val appSettingsRequestCode = 1001
    val locationSettingsRequestCode = 1002
    val galleryRequestCode = 1003
    val showLocationRequestCode = 1004
    val pickLocationRequestCode = 1005

    var onQrResult: ((String?) -> Unit)? = null
    var onGalleryResult: ((Boolean) -> Unit)? = null
    var onAppSettingsResult: (() -> Unit)? = null
    var onLocationSettingsResult: (() -> Unit)? = null
    var onLocationShown: ((Boolean) -> Unit)? = null
    var onLocationPicked: ((Double, Double) -> Unit)? = null

    fun openAppSettings(onResult: () -> Unit) {
        onAppSettingsResult = onResult
        activity.startActivityForResult(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", activity.packageName, null)),
                appSettingsRequestCode)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == qrRequestCode) {
            onQrResult?.invoke(data?.getStringExtra("qr_result"))
        } else if (requestCode == galleryRequestCode) {
            // Any result other than RESULT_OK, including cancel, counts as not shown.
            onGalleryResult?.invoke(resultCode == Activity.RESULT_OK)
        } else if (requestCode == appSettingsRequestCode) {
            // Both paths return true, whether or not a callback is set.
            onAppSettingsResult?.invoke()
                    ?: // no callback is set
                    return true
        } else if (requestCode == locationSettingsRequestCode) {
            onLocationSettingsResult?.invoke()
                    ?: // no callback is set
                    return true
        } else if (requestCode == showLocationRequestCode) {
            onLocationShown?.invoke(resultCode == Activity.RESULT_OK)
        } else if (requestCode == pickLocationRequestCode) {
            // The result code is not checked. A null intent or a missing extra gives 0.0 for that
            // coordinate.
            val latitude = data?.getDoubleExtra("latitude", 0.0) ?: 0.0
            val longitude = data?.getDoubleExtra("longitude", 0.0) ?: 0.0
            onLocationPicked?.invoke(latitude, longitude)
        } else {
            return false
        }
        return true
    }
}
