/*
 * Shows three switches for the app id in the intent, each preset from PermissionsStorage and
 * written back on every toggle.
 */
package com.garmevia.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.storage.PermissionsStorage
import com.garmevia.garmevia.R

/**
 * What the mini app "garmevia_app_id" is allowed: account details, camera, location; a change is
 * kept at once.
 */
class MiniappSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_settings)
        val appId = intent.getStringExtra("garmevia_app_id").orEmpty()
        val storage = PermissionsStorage(this)
        bind(R.id.account_switch, storage.isGranted(appId)) { storage.setGranted(appId, it) }
        bind(R.id.camera_switch, storage.isCameraPermitted(appId)) { storage.setCameraPermitted(appId, it) }
        bind(R.id.location_switch, storage.isLocationGranted(appId)) { storage.setLocationGranted(appId, it) }
    }

    /**
     * The checked state is set before the listener is attached, so presetting a switch does not
     * write the stored value back.
     */
    private fun bind(id: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
        findViewById<SwitchCompat>(id).apply {
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
        }
    }
}
