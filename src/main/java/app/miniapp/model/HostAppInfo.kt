/*
 * Immutable pair of host app name and logo, carried inside MiniAppSettings.
 */
package app.miniapp.model

class HostAppInfo(
    val name: String,
    val logo: String
)
