/*
 * Keeps three yes/no flags per mini app (account, camera, location) in one private preferences
 * file, each under the app id joined to a fixed suffix; every flag reads false until it is set.
 */
package app.storage

import android.content.Context

/**
 * What the user allowed each mini app: account details, camera and location.
 */
class PermissionsStorage(context: Context) {
    private val prefs = context.getSharedPreferences("GarmeviaSDK_Permissions", Context.MODE_PRIVATE)

    fun isGranted(appId: String): Boolean = prefs.getBoolean("${appId}_granted", false)

    /**
     * apply writes to disk later, but a read right after already sees the new value.
     */
    fun setGranted(appId: String, granted: Boolean) = prefs.edit().putBoolean("${appId}_granted", granted).apply()

    fun isCameraPermitted(appId: String): Boolean = prefs.getBoolean("${appId}_camera", false)

    fun setCameraPermitted(appId: String, permitted: Boolean) =
        prefs.edit().putBoolean("${appId}_camera", permitted).apply()

    fun isLocationGranted(appId: String): Boolean = prefs.getBoolean("${appId}_location", false)

    fun setLocationGranted(appId: String, granted: Boolean) =
        prefs.edit().putBoolean("${appId}_location", granted).apply()
}
