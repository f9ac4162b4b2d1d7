package com.garmevia.ui.map

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.bridge.model.LocationParams
import app.map.ConfirmClickListener
import app.map.EnableLocationAction
import app.map.PermissionDeniedAction
import com.garmevia.garmevia.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Shows the place of the "location" extra, or without it lets the user pick one: the confirm
 * button returns the camera centre as "latitude" and "longitude".
 */
class GarmeviaMapActivity : AppCompatActivity(), OnMapReadyCallback {

    var googleMap: GoogleMap? = null
    /**
     * Fetched only on first use, once the activity has its context.
     */
    val locationManager: Lazy<LocationManager> = lazy { getSystemService(LOCATION_SERVICE) as LocationManager }
    /**
     * No extra means pick mode; with one, the screen only shows that place.
     */
    private val location by lazy { intent.getSerializableExtra("location") as LocationParams? }
    /**
     * Lazy, as the view exists only after setContentView.
     */
    private val confirmButton by lazy { findViewById<View>(R.id.confirm_btn) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_map)
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        if (location != null) {
            // Show mode returns no place, so confirm is hidden.
            confirmButton.visibility = View.GONE
        } else {
            // Enabled once the map is ready, as the result is read from its camera.
            confirmButton.isEnabled = false
            confirmButton.setOnClickListener(ConfirmClickListener(this))
        }
        // The map works without the permission; it only adds the user's own place.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            ), LOCATION_REQUEST)
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        location?.let {
            val place = LatLng(it.latitude, it.longitude)
            map.addMarker(MarkerOptions().position(place).title(it.name))
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, ZOOM))
            // The place is on the map: the page is told it was shown.
            setResult(Activity.RESULT_OK)
        }
        // In show mode the button is hidden, so this has no effect there.
        confirmButton.isEnabled = true
        // With the permission already held it starts now; otherwise onRequestPermissionsResult
        // starts it.
        if (hasLocationPermission()) enableLocation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != LOCATION_REQUEST) return
        // Only the first answer counts, and it is the fine location's: approximate-only or a
        // cancelled request (no answers) takes the denied path.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) enableLocation()
        else PermissionDeniedAction(this).invoke()
    }

    /**
     * In pick mode the camera starts at the user's place; in show mode it stays on the given one.
     */
    private fun enableLocation() = EnableLocationAction(this, location == null, false).invoke()

    private fun hasLocationPermission() = ActivityCompat.checkSelfPermission(
        this, Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

    companion object {
        const val ZOOM = 15f
        /**
         * Only answers with this code are handled here.
         */
        private const val LOCATION_REQUEST = 2001

        /**
         * One place to build the location client for this screen's actions.
         */
        fun getFusedLocationClient(activity: Activity): FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(activity)
    }
}
