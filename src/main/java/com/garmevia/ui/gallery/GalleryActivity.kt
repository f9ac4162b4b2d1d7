/*
 * Adds one full-width image view per URL in the "images" extra to the list and lets Picasso load
 * each one. The close button finishes the screen.
 */
package com.garmevia.ui.gallery

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.garmevia.garmevia.R
import com.squareup.picasso.Picasso

/**
 * Shows the "images" URLs one under another; RESULT_OK tells the caller they were shown.
 */
class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_gallery)
        val images = intent.getStringArrayListExtra("images").orEmpty()
        val list = findViewById<LinearLayout>(R.id.images)
        images.forEach { url ->
            val image = ImageView(this).apply { adjustViewBounds = true }
            list.addView(image, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            Picasso.get().load(url).into(image)
        }
        // With a missing or empty list no result is set, so the caller sees the default cancelled
        // result.
        if (images.isNotEmpty()) setResult(Activity.RESULT_OK)
        findViewById<View>(R.id.close_btn).setOnClickListener { finish() }
    }
}
