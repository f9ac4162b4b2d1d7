/*
 * Checks the fine location permission and, when it is missing, asks for fine and coarse location.
 * It stores the three callbacks until the activity forwards the answer to
 * onRequestPermissionsResult. When the permission is already granted, granted runs at once and
 * nothing is stored.
 */
package app.result

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

/**
 * Asks for the location permission; the activity hands its permission results on.
 */
class PermissionsHelper(val context: Activity) {
    private val requestCode = 2000
    private var granted: (() -> Unit)? = null
    private var denied: (() -> Unit)? = null
    private var permanentlyDenied: (() -> Unit)? = null

    fun checkPermission(granted: () -> Unit, denied: () -> Unit, permanentlyDenied: () -> Unit) {
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            granted()
        } else {
            this.granted = granted
            this.denied = denied
            this.permanentlyDenied = permanentlyDenied
            ActivityCompat.requestPermissions(
                context, arrayOf(permission, Manifest.permission.ACCESS_COARSE_LOCATION), requestCode
            )
        }
    }

    /**
     * A refusal the system will not ask again counts as permanent.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != this.requestCode) return
        when {
            // Only the first result counts; an empty result, as for an interrupted request, is not
            // a grant.
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED -> granted?.invoke()
            // A rationale of true means the user may still be asked, so it counts as a plain
            // denial; false after a refusal, or no permissions at all, counts as permanent.
            permissions.isNotEmpty() &&
                ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[0]) -> denied?.invoke()
            else -> permanentlyDenied?.invoke()
        }
    }
}
