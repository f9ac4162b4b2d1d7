package app.storage

import app.miniapp.model.MiniAppSettings

/**
 * The SDK's own data: device guid, cached settings and each mini app's login token.
 */
interface AppStorage {
    /**
     * Every value is keyed by app id, so each mini app's settings and token stay apart.
     */
    fun getGuid(): String
    fun saveMiniAppSettings(appId: String, miniAppSettings: MiniAppSettings)
    fun getMiniAppSettings(appId: String): MiniAppSettings?
    fun getMiniAppSettingsSavedTime(appId: String): Long
    fun saveSelfToken(appId: String, token: String)
    fun getSelfToken(appId: String): String?
    fun removeSelfToken(appId: String)
}
