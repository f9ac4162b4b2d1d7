/*
 * Fills the name, description and logo views from the cached settings of the app id in the intent.
 */
package com.garmevia.ui.about

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.storage.SharedPrefsStorage
import com.garmevia.garmevia.R
import com.squareup.picasso.Picasso

/**
 * Name, description and logo of the mini app "garmevia_app_id", from its stored settings.
 */
class MiniappAboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_about)
        val appId = intent.getStringExtra("garmevia_app_id").orEmpty()
        // Without cached settings for this id the screen finishes and onCreate returns before
        // touching any view.
        val info = SharedPrefsStorage(this).getMiniAppSettings(appId)?.miniAppInfo ?: return finish()
        findViewById<TextView>(R.id.name).text = info.name
        findViewById<TextView>(R.id.description).text = info.description
        // A blank logo leaves the image view as laid out and never reaches Picasso.
        if (info.logo.isNotBlank()) {
            Picasso.get().load(info.logo).into(findViewById<ImageView>(R.id.logo))
        }
    }
}
