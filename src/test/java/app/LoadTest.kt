/*
 * Drives the mini app screen through HostTestBase against its test server and checks what the
 * screen loads or shows. Each test opens a screen by app id and waits for the web view or the
 * error text. It then asserts on the loaded URL, the error strings, the lifecycle calls recorded
 * in calls and the requests the server saw. Opening the same app twice shows that settings fetched
 * once are reused.
 */
package app

import android.view.View
import app.storage.SharedPrefsStorage
import com.garmevia.garmevia.R
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.view.GarmeviaAppBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class LoadTest : HostTestBase() {

    @Test
    fun verifiedMiniAppLoadsItsUrlWithSettingsCachedForADay() {
        val screen = open("shop", data = mapOf("garmevia_auth_token" to "Bearer t1"))
        idleUntil { screen.web().lastLoadedUrl != null }
        assertEquals("https://shop.example/index.html", screen.web().lastLoadedUrl)
        assertEquals(listOf("Bearer t1"), server.authorizations)
        assertSame(screen.get().getWebView(), screen.get().findViewById<GarmeviaAppBar>(R.id.app_bar)!!.scrollView)
        screen.pause().stop().destroy()

        // Opened again without the auth token, the screen still loads the same URL from the
        // settings fetched above. The authorization count staying at one shows no second settings
        // request reached the server.
        val again = open("shop")
        idleUntil { again.web().lastLoadedUrl != null }
        assertEquals("https://shop.example/index.html", again.web().lastLoadedUrl)
        assertEquals(1, server.authorizations.size)
    }

    @Test
    fun refusedUnverifiedOrUnreadableSettingsShowNotAvailable() {
        val unknown = open("missing")
        // An unknown id fails through the error callback, recorded as "error:" plus the message,
        // and the same message is shown on screen.
        idleUntil { calls.any { it.startsWith("error:") } }
        assertEquals("error:Mini app missing not found", calls.last())
        assertEquals("Mini app missing not found", unknown.errorText())

        val beta = open("beta")
        idleUntil { beta.errorText().isNotEmpty() }
        assertEquals(app.getString(R.string.garmevia_not_available_error), beta.errorText())
        assertNull(beta.web().lastLoadedUrl)

        val legacy = open("legacy")
        // Settings the screen cannot read report the code miniapp_settings_unknown_error but show
        // the generic error text.
        idleUntil { "error:miniapp_settings_unknown_error" in calls }
        assertEquals(app.getString(R.string.garmevia_default_error), legacy.errorText())
        assertNull(legacy.web().lastLoadedUrl)
    }

    @Test
    fun noNetworkShowsInternetErrorAndRetryLoads() {
        val screen = open("news", host = "http://no-network.invalid")
        idleUntil { screen.errorText().isNotEmpty() }
        assertEquals(app.getString(R.string.garmevia_internet_error), screen.errorText())

        // Pointing the SDK at the working server before pressing retry lets the retried fetch
        // succeed.
        Garmevia.init(Config("1001", false, server.baseUrl))
        screen.get().findViewById<View>(R.id.retry)!!.performClick()
        idleUntil { screen.web().lastLoadedUrl != null }
        assertEquals("https://news.example/", screen.web().lastLoadedUrl)
    }

    @Test
    fun sessionIsTrackedBeforeOnPauseAndTheMiniAppClosesWithTheScreen() {
        val screen = loaded("news")
        assertEquals(listOf("launch", "resume"), calls)

        screen.pause()
        idleUntil { "pause" in calls }
        val session = server.events.single { it.getString("action") == "session" }.getJSONObject("payload")
        assertEquals(SharedPrefsStorage(app).getGuid(), session.getString("device_id"))
        // start_date is positive and at most end_date.
        assertTrue(session.getLong("start_date") in 1..session.getLong("end_date"))

        screen.stop().destroy()
        assertEquals(listOf("launch", "resume", "pause", "close"), calls)
        // Destroying the screen closes the mini app, after which getMiniApp no longer finds it.
        assertNull(Garmevia.getMiniApp("news"))
    }
}
