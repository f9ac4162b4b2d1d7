/*
 * Follows the page's requests that open other screens, namely the gallery, the QR scanner and the
 * map, and the items of the more menu. Each test loads news through HostTestBase and makes a
 * bridge call or a menu pick. It then takes the intent the main screen started, builds that screen
 * from it with Robolectric and hands the result back through receiveResult before reading the
 * page's answer. Consent dialogs are answered by clicking their ok or dismiss_view views.
 */
package com.garmevia.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.HostTestBase
import app.bridge.task.WebAppJsBridge
import app.storage.PermissionsStorage
import com.garmevia.garmevia.R
import com.garmevia.ui.about.MiniappAboutActivity
import com.garmevia.ui.gallery.GalleryActivity
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.map.GarmeviaMapActivity
import com.garmevia.ui.qrscanner.QRScannerActivity
import com.garmevia.ui.settings.MiniappSettingsActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The screens started from the mini app's page and its more menu. */
class ScreensTest : HostTestBase() {
    private lateinit var controller: ActivityController<GarmeviaActivity>
    /**
     * Read through the controller on each use, because clearing the cache or reloading replaces
     * the activity, as moreMenuOpensScreensReloadsAndClearsCache shows.
     */
    private val screen get() = controller.get()

    /** Opens "news" as the host does, waits for its page and gives the page's bridge. */
    private fun open(): WebAppJsBridge {
        controller = loaded("news")
        return controller.bridge()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The last answer the page got. */
    private fun page(): String {
        // Idles first so an answer queued by a returned result reaches the web view before it is
        // read.
        idle()
        return controller.script()
    }

    /**
     * Takes the next activity started for a result; the test builds it or answers it, and the
     * page's answer follows from the result passed back.
     */
    private fun started() = shadowOf(screen).nextStartedActivityForResult

    /** Presses a button of the latest dialog. */
    private fun press(id: Int) {
        // Idling first lets a dialog just requested by the page appear before its view is looked
        // up.
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the more menu from the action button and picks an item. */
    private fun menu(item: Int) {
        screen.findViewById<View>(R.id.more_btn).performClick()
        press(item)
    }

    @Test
    fun showImagesOpensGalleryAndAnswersOnReturn() {
        open().GarmeViaWebAppShowImages("""{"images": ["file:///a.png", "file:///b.png"]}""")
        val request = started()
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().get()
        // Two image URIs give two views in the images container.
        assertEquals(2, gallery.findViewById<LinearLayout>(R.id.images).childCount)
        gallery.findViewById<View>(R.id.close_btn).performClick()
        assertTrue(gallery.isFinishing)
        // The gallery's result code after closing is handed back as the main screen's activity
        // result, and the page is then told result true.
        shadowOf(screen).receiveResult(request.intent, shadowOf(gallery).resultCode, null)
        assertTrue(page().contains("'GarmeViaWebAppShowImages'"))
        assertTrue(page().contains("{result: true}"))
    }

    @Test
    fun qrReaderAsksConsentThenScansAndAnswersThePage() {
        val bridge = open()
        bridge.GarmeViaWebAppOpenQRCodeReader("{}")
        // Dismissing the consent dialog answers the Failed message.
        press(R.id.dismiss_view)
        assertTrue(page().contains("'GarmeViaWebAppOpenQRCodeReaderFailed'"))

        bridge.GarmeViaWebAppOpenQRCodeReader("{}")
        press(R.id.ok)
        val request = started()
        assertEquals(QRScannerActivity::class.java.name, request.intent.component?.className)
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java, request.intent).setup().get()
        // The scanner asks for the camera permission when it starts.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).lastRequestedPermission.requestedPermissions[0])
        // What the decoder hands over when it reads a code.
        scanner.barcodeResult(BarcodeResult(Result("ticket-42", null, null, BarcodeFormat.QR_CODE), null))
        // The scanner's result intent carries the decoded text, which the page receives as
        // code_data.
        shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertTrue(page().contains("'GarmeViaWebAppOpenQRCodeReaderResult'"))
        assertTrue(page().contains("{code_data: \"ticket-42\"}"))

        // Consent is remembered; a scanner closed without a code fails.
        bridge.GarmeViaWebAppOpenQRCodeReader("{}")
        // No dialog is pressed here, because the consent given before lets the scanner start
        // straight away.
        idle()
        val again = started()
        val closed = Robolectric.buildActivity(QRScannerActivity::class.java, again.intent).setup().get()
        closed.findViewById<View>(R.id.close_btn).performClick()
        // Closing without a code sets no result intent, and the page is told Failed.
        assertNull(shadowOf(closed).resultIntent)
        shadowOf(screen).receiveResult(again.intent, shadowOf(closed).resultCode, null)
        assertTrue(page().contains("'GarmeViaWebAppOpenQRCodeReaderFailed'"))
    }

    @Test
    fun mapShowsPlaceAndReturnsPickedOne() {
        val bridge = open()
        bridge.GarmeViaWebAppOpenLocation("""{"request_id": "7", "latitude": 52.5, "longitude": 13.4, "name": "Gate"}""")
        idle()
        val show = started()
        val map = Robolectric.buildActivity(GarmeviaMapActivity::class.java, show.intent).setup().get()
        // Showing a place hides the confirm button.
        assertEquals(View.GONE, map.findViewById<View>(R.id.confirm_btn).visibility)
        map.onBackPressed()
        shadowOf(screen).receiveResult(show.intent, shadowOf(map).resultCode, null)
        assertTrue(page().contains("'GarmeViaWebAppOpenLocation'"))
        // The map never becomes ready here, so the place was not shown.
        assertTrue(page().contains("{request_id: 7, result: false}"))

        bridge.GarmeViaWebAppChooseLocation("""{"request_id": "8"}""")
        idle()
        val pick = started()
        val picker = Robolectric.buildActivity(GarmeviaMapActivity::class.java, pick.intent).setup().get()
        // The map never draws here, so its confirm button stays off; this is what it returns.
        assertFalse(picker.findViewById<View>(R.id.confirm_btn).isEnabled)
        // The picked point travels back as latitude and longitude extras of a RESULT_OK intent.
        // Request id 8 is echoed as a number and pick-9 in quotes.
        val answer = Intent().putExtra("latitude", 40.1).putExtra("longitude", -3.7)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, answer)
        assertTrue(page().contains("{request_id: 8, latitude: 40.1, longitude: -3.7}"))
        bridge.GarmeViaWebAppChooseLocation("""{"request_id": "pick-9"}""")
        idle()
        shadowOf(screen).receiveResult(started().intent, Activity.RESULT_OK, answer)
        assertTrue(page().contains("{request_id: \"pick-9\", latitude: 40.1, longitude: -3.7}"))
    }

    @Test
    fun mapOffersLocationSettingsWithGpsOffAndAppSettingsWhenRefused() {
        val locationManager = app.getSystemService(LocationManager::class.java)
        // With GPS off, the map asks for fine and coarse location as soon as it starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val map = Robolectric.buildActivity(GarmeviaMapActivity::class.java, Intent()).setup().get()
        val request = shadowOf(map).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.requestedPermissions)

        // Feeds one permission answer, accepts the alert that follows and returns the screen it
        // started.
        fun answer(result: Int): Intent {
            map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            return shadowOf(map).nextStartedActivity
        }
        // A grant with GPS off leads to location source settings; a refusal leads to this app's
        // details settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, answer(PackageManager.PERMISSION_GRANTED).action)
        val appSettings = answer(PackageManager.PERMISSION_DENIED)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
        assertEquals("package:${app.packageName}", appSettings.dataString)
    }

    @Test
    fun moreMenuOpensScreensReloadsAndClearsCache() {
        open()
        // The about screen gets the mini app's id as the garmevia_app_id extra.
        menu(R.id.about_miniapp)
        val about = shadowOf(screen).nextStartedActivity
        assertEquals(MiniappAboutActivity::class.java.name, about.component?.className)
        assertEquals("news", about.getStringExtra("garmevia_app_id"))
        menu(R.id.settings)
        assertEquals(MiniappSettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // After the report item, the latest dialog is no longer showing and no screen has been
        // started.
        menu(R.id.report)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(screen).nextStartedActivity)

        val first = screen
        // Clearing the cache clears the web view's cache and replaces the screen. Reloading
        // replaces it again, and the new screen loads the mini app URL afresh.
        menu(R.id.clear_cache)
        assertTrue(shadowOf(first.getWebView()).wasClearCacheCalled())
        assertNotSame(first, screen)
        val second = screen
        menu(R.id.reload_miniapp)
        assertNotSame(second, screen)
        idle()
        assertEquals("https://news.example/", shadowOf(screen.getWebView()).lastLoadedUrl)
    }

    @Test
    fun aboutShowsStoredMiniAppAndSettingsKeepAChange() {
        open()
        // Camera permission is stored before the settings screen opens, so its camera switch
        // starts on while the location switch starts off.
        PermissionsStorage(app).setCameraPermitted("news", true)
        menu(R.id.about_miniapp)
        val about = Robolectric.buildActivity(MiniappAboutActivity::class.java, shadowOf(screen).nextStartedActivity)
            .setup().get()
        assertEquals("News", about.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("Daily news", about.findViewById<TextView>(R.id.description).text.toString())

        menu(R.id.settings)
        val settings = Robolectric.buildActivity(MiniappSettingsActivity::class.java, shadowOf(screen).nextStartedActivity)
            .setup().get()
        assertTrue(settings.findViewById<SwitchCompat>(R.id.camera_switch).isChecked)
        assertFalse(settings.findViewById<SwitchCompat>(R.id.location_switch).isChecked)
        // Each switch click writes straight to PermissionsStorage: location becomes granted and
        // camera is no longer permitted.
        settings.findViewById<SwitchCompat>(R.id.location_switch).performClick()
        settings.findViewById<SwitchCompat>(R.id.camera_switch).performClick()
        assertTrue(PermissionsStorage(app).isLocationGranted("news"))
        assertFalse(PermissionsStorage(app).isCameraPermitted("news"))
    }
}
