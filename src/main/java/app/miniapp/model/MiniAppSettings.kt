/*
 * Immutable mini app settings that combine status, allowed URLs, version bounds, display options
 * and both app descriptors; fetchSettings returns one.
 */
package app.miniapp.model

import com.garmevia.data.models.Colors

class MiniAppSettings(
    val status: MiniAppStatus,
    val whiteListedUrls: List<String>,
    val versionCode: Int,
    val minVersionCode: Int,
    val fullScreen: Boolean,
    val actionButtonPosition: ActionButtonPosition,
    val actionButtonsTheme: ActionButtonsTheme,
    val statusBarBackground: String,
    val colors: Colors,
    val miniAppInfo: MiniAppInfo,
    val hostAppInfo: HostAppInfo,
    val json: String
)
