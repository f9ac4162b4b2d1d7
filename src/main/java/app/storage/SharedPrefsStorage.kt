/*
 * Keeps a device GUID, plus per-app mini-app settings and self tokens, in one private
 * SharedPreferences file. Keys are prefixed with the appId, so each app's entries stay separate.
 * Every write goes through one shared editor and commits synchronously.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.miniapp.model.DialogHelper
import app.miniapp.model.MiniAppSettings
import java.util.UUID

class SharedPrefsStorage(context: Context) : AppStorage {
    private val prefs: SharedPreferences = context.getSharedPreferences("GarmeviaSDK_Main", Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = prefs.edit()

    /**
     * A missing or blank GUID is replaced by a random UUID and stored, so later calls return that
     * same value.
     */
    override fun getGuid(): String {
        var guid = prefs.getString("guid", null)
        if (guid == null || guid.isBlank()) {
            guid = UUID.randomUUID().toString()
            editor.putString("guid", guid).commit()
        }
        return guid
    }

    /**
     * The save time is stored next to the settings so that getMiniAppSettingsSavedTime can report
     * it. It reads 0 when nothing has been saved.
     */
    override fun saveMiniAppSettings(appId: String, miniAppSettings: MiniAppSettings) {
        editor
            .putString("${appId}_miniapp_settings", miniAppSettings.json)
            .putLong("${appId}_miniapp_settings_saved_time", System.currentTimeMillis())
            .commit()
    }

    /**
     * Returns null when nothing is stored; otherwise the settings come from
     * DialogHelper.parseSettings.
     */
    override fun getMiniAppSettings(appId: String): MiniAppSettings? {
        val json = prefs.getString("${appId}_miniapp_settings", null)
        return if (json != null) {
            DialogHelper.parseSettings(json)
        } else null
    }

    override fun getMiniAppSettingsSavedTime(appId: String): Long {
        return prefs.getLong("${appId}_miniapp_settings_saved_time", 0L)
    }

    override fun saveSelfToken(appId: String, token: String) {
        editor.putString("${appId}_self_token", token).commit()
    }

    override fun getSelfToken(appId: String): String? {
        return prefs.getString("${appId}_self_token", null)
    }

    override fun removeSelfToken(appId: String) {
        editor.remove("${appId}_self_token").commit()
    }
}
