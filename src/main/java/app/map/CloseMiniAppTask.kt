package app.map

import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens this app's details in the system settings, where the location permission can be given.
 */
class CloseMiniAppTask(val action: PermissionDeniedAction) : () -> Unit {

    /**
     * The package URI makes the details screen open for this app.
     */
    override fun invoke() {
        action.activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", action.activity.packageName, null))
        )
    }
}
