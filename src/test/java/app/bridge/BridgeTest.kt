/*
 * Checks, under Robolectric, each call the page can make through the screen's JavaScript bridge
 * and the answer it gets back. open() caches verified settings for an app id and rebuilds the mini
 * app with a fixed user, fields, data and event listener. It then starts the screen and takes the
 * bridge object from its web view. call() invokes one bridge method, runs the main looper and
 * returns the last script the web view evaluated, which is how every answer is read. Dialogs are
 * found as the latest one Robolectric recorded.
 */
package app.bridge

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.bridge.task.WebAppJsBridge
import app.miniapp.model.DialogHelper
import app.storage.SharedPrefsStorage
import app.ui.dialog.LoadingDialog
import app.ui.dialog.PermissionDialog
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.log.exceptions.InvalidJsonException
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.garmevia.sdk.MiniAppConfig
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.view.GarmeviaAppBar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

/** The page's calls through GarmeViaWebAppBridge of a screen the SDK opened from cached settings. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every custom event the page sends, paired with the screen it came from; filled by the
     * listener set in open().
     */
    private val events = mutableListOf<Pair<GarmeviaActivity, CustomEvent>>()
    private lateinit var miniApp: MiniApp
    private lateinit var activity: GarmeviaActivity
    private lateinit var bridge: WebAppJsBridge

    @Before
    fun host() {
        // Sets client id 1001, which the init data answer later reports as a number.
        Garmevia.init(Config("1001", false, "http://127.0.0.1:9"))
    }

    private fun open(appId: String = "shop", config: MiniAppConfig? = null): GarmeviaActivity {
        // Verified settings are saved ahead of time for this id. Their colours differ from the
        // host colours used in settingsTakeTheHostColoursAndHostApp, which lets that test tell the
        // two sources apart.
        SharedPrefsStorage(app).saveMiniAppSettings(appId, DialogHelper.parseSettings("""{"status": "VERIFIED",
            "colors": {"primary_color": "#1E88E5", "secondary_color": "#FFFFFF", "tertiary_color": "#212121"},
            "miniapp": {"name": "Shop", "url": "https://$appId.example/"},
            "hostapp": {"name": "Demo Host", "logo": "https://host.example/logo.png"}}"""))
        // Any mini app left under this id is destroyed first, so getMiniApp here gets this user,
        // these fields, this data and the recording listener.
        Garmevia.destroy(appId)
        miniApp = Garmevia.getMiniApp(appId, "user-42", mapOf("phone" to "+100"),
            mapOf("garmevia_auth_token" to "Bearer t", "k" to "v")).setCustomEventListener { a, _, e -> events += a to e }
        config?.let { miniApp.setConfig(it) }
        val intent = Intent(app, GarmeviaActivity::class.java).putExtra("garmevia_app_id", appId)
        // The garmevia_app_id extra names the mini app the screen shows. Idling after setup lets
        // queued setup run before the bridge is looked up.
        activity = Robolectric.buildActivity(GarmeviaActivity::class.java, intent).setup().get()
        idle()
        // open() overwrites activity and bridge, so a test that opens a second app must restore
        // both to talk to the first one again.
        bridge = shadowOf(activity.getWebView()).getJavascriptInterface("GarmeViaWebAppBridge") as WebAppJsBridge
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the page got last. */
    private fun js(): String = shadowOf(activity.getWebView()).lastEvaluatedJavascript.orEmpty()

    /**
     * Idling before reading lets any work the call queued on the main looper reach the web view.
     * The result is an empty string when nothing has been evaluated yet.
     */
    private fun call(send: WebAppJsBridge.() -> Unit): String {
        bridge.send()
        idle()
        return js()
    }

    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * Works only while the latest dialog is an AlertDialog. Idling afterwards lets the click's
     * answer reach the page.
     */
    private fun click(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun customEventsGoBothWays() {
        open()
        // request_id may be sent as a string; the listener receives it as given, and the payload
        // arrives as compact JSON text.
        call { GarmeViaWebAppCustomEvent("""{"type": "cart", "request_id": "7", "payload": {"n": 1}}""") }
        val (from, event) = events.single()
        assertSame(activity, from)
        assertEquals("7 cart {\"n\":1}", "${event.requestId} ${event.type} ${event.payload}")

        // A host-sent event reaches the page as a GarmeViaWebAppCustomEvent message whose body
        // holds only the type and the payload, re-serialized compactly.
        miniApp.sendEvent(CustomEvent(null, "cart_updated", null, """{"items": 3}"""))
        idle()
        assertTrue(js().contains("type: 'GarmeViaWebAppCustomEvent'"))
        assertTrue(js().contains("""{"type":"cart_updated","payload":{"items":3}}"""))
    }

    @Test
    fun pageCloseButtonAndHostCloseFinishTheScreen() {
        // Each part calls open() again, so activity is a fresh screen every time and isFinishing
        // is checked on that one.
        open()
        call { GarmeViaWebAppCloseMiniApp("{}") }
        assertTrue(activity.isFinishing)

        open().findViewById<View>(R.id.action_buttons).findViewById<View>(R.id.close_btn).performClick()
        assertTrue(activity.isFinishing)

        open()
        // Closing from the host side also finishes the screen once the looper runs.
        miniApp.close()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openMiniAppOpensAnotherWithTheSameUserAndListener() {
        open()
        // The new screen is started from the current activity. The mini app registered for news
        // copies the opener's user payload, fields and data and shares the very same listener
        // object.
        call { GarmeViaWebAppOpenMiniApp("""{"app_id": "news"}""") }
        assertEquals("news", shadowOf(activity).nextStartedActivity.getStringExtra("garmevia_app_id"))
        val other = Garmevia.getMiniApp("news")!!
        assertEquals("user-42", other.payload)
        assertEquals(miniApp.additionalUserFields, other.additionalUserFields)
        assertEquals(miniApp.data, other.data)
        assertSame(miniApp.customEventListener, other.customEventListener)
    }

    @Test
    fun settingsTakeTheHostColoursAndHostApp() {
        // The page receives the host colours given through MiniAppConfig, not the #1E88E5, #FFFFFF
        // and #212121 stored in the settings. The host name and logo come from the stored hostapp
        // block.
        open(config = MiniAppConfig.Builder().setColors("#111111", "#222222", "#333333").build())
        val js = call { GarmeViaWebAppGetMiniappSettings("""{"request_id": 5}""") }
        assertTrue(js.contains("type: 'GarmeViaWebAppGetMiniappSettings'"))
        assertTrue(js.contains("request_id: 5,"))
        listOf("primary_color: \"#111111\"", "secondary_color: \"#222222\"", "tertiary_color: \"#333333\"",
            "white_label: false", "name: \"Demo Host\"", "logo: \"https://host.example/logo.png\"")
            .forEach { assertTrue(it, js.contains(it)) }
    }

    @Test
    fun initDataHasTheSavedTokenUntilLogout() {
        open()
        // The token is stored per app id, and init data for shop reads it back.
        SharedPrefsStorage(app).saveSelfToken("shop", "tok-9")
        val init = call { GarmeViaWebAppGetInitData("""{"request_id": 5}""") }
        // data carries only k, with the garmevia_auth_token entry left out; payload is the user
        // string given to getMiniApp.
        listOf("app_id: \"shop\"", "token: \"tok-9\"", "client_id: 1001", "payload: \"user-42\"",
            "data:{\"k\":\"v\"}", "request_id: 5").forEach { assertTrue(it, init.contains(it)) }

        // Logout answers with just the request id and removes the stored token, after which init
        // data sends an empty token string.
        val logout = call { GarmeViaWebAppLogout("""{"request_id": 6}""") }
        assertTrue(logout.contains("type: 'GarmeViaWebAppLogout'"))
        assertTrue(logout.contains("{request_id: 6}"))
        assertNull(SharedPrefsStorage(app).getSelfToken("shop"))
        assertTrue(call { GarmeViaWebAppGetInitData("""{"request_id": 7}""") }.contains("token: \"\""))
        // A numeric client id such as 1001 is sent as a bare number; a non-numeric one such as
        // web-client is sent as a quoted string.
        Garmevia.init(Config("web-client", false, "http://127.0.0.1:9"))
        assertTrue(call { GarmeViaWebAppGetInitData("""{"request_id": 8}""") }.contains("client_id: \"web-client\","))
    }

    @Test
    fun barsButtonsLoadingAndBackground() {
        open()
        // Two items make two tab views; clicking the second answers its own id 2, not its position
        // 1.
        call { GarmeViaWebAppSetTabBar("""{"items": [{"id": 1, "title": "Home"}, {"id": 2, "title": "Cart"}]}""") }
        val tabs = activity.findViewById<ViewGroup>(R.id.bottom_nav)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(2, tabs.childCount)
        tabs.getChildAt(1).performClick()
        assertTrue(js().contains("type: 'GarmeViaWebAppTabBarItemClick'"))
        assertTrue(js().contains("{tabId: 2}"))

        call { GarmeViaWebAppSetNavigationBar("""{"title": "Hi", "backgroundColor": "#FF0000", "showBackButton": true}""") }
        val bar = activity.findViewById<GarmeviaAppBar>(R.id.app_bar)
        assertEquals("Hi", bar.title)
        assertEquals(Color.RED, (bar.background as ColorDrawable).color)
        assertTrue(bar.navigationIcon != null)
        // Unparseable colour names are ignored, so the bar keeps the red set just before.
        call { GarmeViaWebAppSetNavigationBar("""{"backgroundColor": "dark red", "textColor": "white-ish"}""") }
        assertEquals(Color.RED, (bar.background as ColorDrawable).color)

        // isLight true gives the close button a white background.
        call { GarmeViaWebAppSetActionButton("""{"isLight": true}""") }
        assertEquals(Color.WHITE, (activity.findViewById<View>(R.id.close_btn).background as ColorDrawable).color)

        call { GarmeViaWebAppLoadingIndicator("""{"isVisible": true}""") }
        val loading = dialog() as LoadingDialog
        assertTrue(loading.isShowing)
        call { GarmeViaWebAppLoadingIndicator("""{"isVisible": false}""") }
        assertFalse(loading.isShowing)
        // After 30 seconds of visible loading a prompt to stop appears, and its positive button
        // hides the indicator.
        call { GarmeViaWebAppLoadingIndicator("""{"isVisible": true}""") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        click(DialogInterface.BUTTON_POSITIVE) // the stop prompt
        assertFalse(loading.isShowing)

        call { GarmeViaWebAppSetBackgroundColor("""{"color": "#123456"}""") }
        assertEquals(Color.parseColor("#123456"), (activity.findViewById<View>(R.id.root).background as ColorDrawable).color)
        // An unparseable colour leaves the background as it was.
        call { GarmeViaWebAppSetBackgroundColor("""{"color": "light blue"}""") }
        assertEquals(Color.parseColor("#123456"), (activity.findViewById<View>(R.id.root).background as ColorDrawable).color)
    }

    @Test
    fun actionSheetAndAlertAnswerTheChosenId() {
        open()
        call { GarmeViaWebAppShowActionSheet("""{"title": "Pick", "options": [{"id": 3, "title": "A"}, {"id": 4, "title": "B"}]}""") }
        (dialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Clicking list position 1 answers that option's id 4, not the position.
        idle()
        assertTrue(js().contains("type: 'GarmeViaWebAppActionSheetItemClick'"))
        assertTrue(js().contains("{ id: 4}"))

        // The first button becomes the positive one in the default colour, and the destructive one
        // becomes the negative in the destructive colour. The numeric string request id 8 is
        // answered as a bare number.
        call { GarmeViaWebAppShowAlert("""{"request_id": "8", "title": "T", "message": "M",
            "buttons": [{"id": 1, "text": "Keep"}, {"id": 2, "text": "Delete", "type": "destructive"}]}""") }
        val alert = dialog() as AlertDialog
        assertEquals(ContextCompat.getColor(app, R.color.garmevia_button_default),
            alert.getButton(DialogInterface.BUTTON_POSITIVE).currentTextColor)
        assertEquals(ContextCompat.getColor(app, R.color.garmevia_destructive),
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).currentTextColor)
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(js().contains("type: 'GarmeViaWebAppShowAlert'"))
        assertTrue(js().contains("{ request_id: 8, id: 2}"))
        // A non-numeric request id such as ask-9 is echoed back in quotes.
        call { GarmeViaWebAppShowAlert("""{"request_id": "ask-9", "buttons": [{"id": 1, "text": "OK"}]}""") }
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(js().contains("{ request_id: \"ask-9\", id: 1}"))
    }

    @Test
    fun storageKeepsValuesPerMiniApp() {
        open()
        // Values of any JSON type, whether number, string or object, are kept and returned
        // unchanged.
        call { GarmeViaWebAppStorageSet("""{"request_id": 1, "key": "a", "value": 1}""") }
        call { GarmeViaWebAppStorageSet("""{"request_id": 2, "key": "b", "value": "x"}""") }
        assertTrue(call { GarmeViaWebAppStorageSet("""{"request_id": 3, "key": "c", "value": {"z": true}}""") }
            .contains("{request_id: 3, result: true}"))
        // A key with no stored value is answered as an entry holding just its key.
        assertTrue(call { GarmeViaWebAppStorageGet("""{"request_id": 4, "keys": ["a", "b", "c", "none"]}""") }
            .contains("""{request_id: 4, keys: [{"key":"a","value":1},{"key":"b","value":"x"},""" +
                """{"key":"c","value":{"z":true}},{"key":"none"}]}"""))
        // With keys a, b and c stored, count 2 from offset 1 gives b and c. With no offset, count
        // 1 gives a.
        assertTrue(call { GarmeViaWebAppStorageGetKeys("""{"request_id": 5, "count": 2, "offset": 1}""") }
            .contains("""{request_id: 5, keys: ["b","c"]}"""))
        assertTrue(call { GarmeViaWebAppStorageGet("""{"request_id": "get-1", "keys": ["b"]}""") }
            .contains("""{request_id: "get-1", keys: [{"key":"b","value":"x"}]}"""))
        assertTrue(call { GarmeViaWebAppStorageGetKeys("""{"request_id": "keys-1", "count": 1}""") }
            .contains("""{request_id: "keys-1", keys: ["a"]}"""))
        // After removing b, only a and c remain.
        assertTrue(call { GarmeViaWebAppStorageRemove("""{"request_id": 6, "key": "b"}""") }.contains("request_id: 6"))
        assertTrue(call { GarmeViaWebAppStorageGetKeys("""{"request_id": 7, "count": 5}""") }
            .contains("""keys: ["a","c"]"""))

        val shop = activity
        // Storage is kept per app id, so news starts with no keys.
        open("news")
        assertTrue(call { GarmeViaWebAppStorageGetKeys("""{"request_id": 8, "count": 5}""") }.contains("keys: []"))
        // open() replaced activity and bridge, so both are pointed back at the shop screen before
        // clearing.
        activity = shop
        bridge = shadowOf(shop.getWebView()).getJavascriptInterface("GarmeViaWebAppBridge") as WebAppJsBridge
        assertTrue(call { GarmeViaWebAppStorageClear("""{"request_id": 9}""") }.contains("request_id: 9"))
        assertTrue(call { GarmeViaWebAppStorageGetKeys("""{"request_id": 10, "count": 5}""") }.contains("keys: []"))
    }

    @Test
    fun vibrateClipboardAndSystemInfo() {
        open()
        // The MEDIUM style vibrates for 30 ms.
        call { GarmeViaWebAppVibrate("""{"style": "MEDIUM"}""") }
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        assertEquals(30L, vibrator.milliseconds)

        // Before anything is set, the clipboard reads as an empty string. Text containing quotes
        // round-trips with the quotes escaped.
        assertTrue(call { GarmeViaWebAppGetClipboard("""{"request_id": "clip-0"}""") }
            .contains("""{request_id: "clip-0", data: ""}"""))
        assertTrue(call { GarmeViaWebAppSetClipboard("""{"request_id": 1, "data": "say \"hi\""}""") }
            .contains("{request_id: 1, result: true}"))
        assertTrue(call { GarmeViaWebAppGetClipboard("""{"request_id": 2}""") }
            .contains("""{request_id: 2, data: "say \"hi\""}"""))

        // The answer holds the request id followed by a JSON object of device facts. Location is
        // reported unauthorized because no permission was granted in this test.
        val info = call { GarmeViaWebAppGetSystemInfo("""{"request_id": 3}""") }
        assertTrue(info.contains("type: 'GarmeViaWebAppGetSystemInfo'"))
        listOf("{request_id: 3, \"", "\"platform\":\"Android\"", "\"language\":\"en\"", "\"screenWidth\":",
            "\"locationAuthorized\":false", "\"SDKVersion\":\"1.3.28\"").forEach { assertTrue(it, info.contains(it)) }
    }

    @Test
    fun geodataAsksConsentThenFindsTheLocationOrSendsToLocationSettings() {
        open()
        // A granted permission, GPS on and a last known fix at 52.5, 13.4 let the first request
        // succeed once consent is accepted. The coordinates come back as strings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5
            longitude = 13.4
        })
        call { GarmeViaWebAppGetGeodata("""{"request_id": 9}""") }
        (dialog() as PermissionDialog).findViewById<View>(R.id.ok)!!.performClick()
        idle()
        assertTrue(js().contains("type: 'GarmeViaWebAppGetGeodata'"))
        assertTrue(js().contains("request_id: 9,\n                    available: true,\n" +
            "                    lat: \"52.5\",\n                    long: \"13.4\"}"))

        // With GPS off, no consent dialog appears again because consent was already given. The
        // alert's positive button opens location source settings for a result.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        call { GarmeViaWebAppGetGeodata("""{"request_id": 10}""") }
        assertFalse(dialog() is PermissionDialog)
        click(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // After returning from settings with GPS still off, cancelling the latest dialog answers
        // available false.
        shadowOf(activity).receiveResult(settings.intent, 0, null)
        idle()
        (dialog() as AlertDialog).cancel()
        idle()
        assertTrue(js().contains("{ request_id: 10, available: false}"))
    }

    @Test
    fun geodataDismissedConsentOrPermissionRefusedForGood() {
        open()
        call { GarmeViaWebAppGetGeodata("""{"request_id": 1}""") }
        (dialog() as PermissionDialog).findViewById<View>(R.id.dismiss_view)!!.performClick()
        // Dismissing the consent dialog answers available false.
        idle()
        assertTrue(js().contains("{ request_id: 1, available: false}"))

        call { GarmeViaWebAppGetGeodata("""{"request_id": 2}""") }
        (dialog() as PermissionDialog).findViewById<View>(R.id.ok)!!.performClick()
        idle()
        // Accepting consent without a granted permission requests fine and coarse location
        // together.
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // A refusal leads to an alert whose positive button opens this app's details settings.
        click(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    @Test
    fun sensorsAnswerStartAndSendChangesUntilStopped() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        sensors.addSensor(accelerometer)
        sensors.addSensor(magnetometer)
        open()
        // Feeds one reading to the sensor's listeners and idles so any answer reaches the page.
        fun send(sensor: Sensor, vararg values: Float) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(1).build(), sensor)
            idle()
        }
        // The test registers an accelerometer and a magnetic field sensor but no gyroscope, and
        // starting the gyroscope answers result false.
        assertTrue(call { GarmeViaWebAppStartGyroscope("""{"request_id": 1, "interval": 100}""") }
            .contains("{request_id: 1, result: false }"))

        assertTrue(call { GarmeViaWebAppStartAccelerometer("""{"request_id": 2, "interval": 100}""") }
            .contains("{request_id: 2, result: true }"))
        send(accelerometer, 1f, 2f, 3f)
        assertTrue(js().contains("type: 'GarmeViaWebAppOnAccelerometerChange'"))
        assertTrue(js().contains("{x: 1.0, y: 2.0, z: 3.0}"))
        assertTrue(call { GarmeViaWebAppStopAccelerometer("""{"request_id": 3}""") }.contains("request_id: 3"))
        // A reading after stop produces no change message, so the last script is still the stop
        // answer.
        send(accelerometer, 4f, 5f, 6f)
        assertTrue(js().contains("type: 'GarmeViaWebAppStopAccelerometer'"))

        assertTrue(call { GarmeViaWebAppStartCompass("""{"request_id": 4}""") }.contains("{request_id: 4, result: true }"))
        // The compass is fed gravity along z from the accelerometer, then a magnetic reading,
        // before a direction is checked.
        send(accelerometer, 0f, 0f, 9.8f)
        send(magnetometer, 0f, 30f, -40f)
        assertTrue(js().contains("type: 'GarmeViaWebAppOnCompassChange'"))
        assertTrue(js().contains("{direction: "))
        assertTrue(call { GarmeViaWebAppStopCompass("""{"request_id": 5}""") }.contains("request_id: 5"))
        // As with the accelerometer, a reading after stop leaves the stop answer as the last
        // script.
        send(magnetometer, 30f, 0f, -40f)
        assertTrue(js().contains("type: 'GarmeViaWebAppStopCompass'"))
    }

    @Test
    fun badBodiesAreLoggedAndAnswerNothing() {
        open()
        // Clearing the log first means only the two calls below are counted.
        ShadowLog.clear()
        // A get with no keys and an alert whose buttons is not an array both fail JSON reading.
        // Each is logged under the Garmevia tag with an InvalidJsonException, no answer reaches
        // the page and no dialog opens.
        call { GarmeViaWebAppStorageGet("""{"request_id": 1}""") }
        call { GarmeViaWebAppShowAlert("""{"request_id": 2, "buttons": "none"}""") }
        assertEquals(2, ShadowLog.getLogsForTag("Garmevia").count { it.throwable is InvalidJsonException })
        assertEquals("", js())
        assertNull(dialog())
    }
}
