/*
 * Runs the SDK end to end under Robolectric: a local dashboard server supplies settings, the host
 * opens the "shop" mini app, and the activity is built from the intent the SDK started. The test
 * then calls two methods of the page's JavaScript interface directly and waits for each reply
 * script. Finally it pauses the activity and reads the server's last event. Every wait goes
 * through idleUntil, since the answers only land once the main looper runs.
 */
package example

import android.os.Looper
import app.bridge.task.WebAppJsBridge
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.garmevia.ui.main.GarmeviaActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.dashboard.DashboardServer

/**
 * A host app opening the "shop" mini app against the dashboard replacement, then playing the
 * page's part for two bridge calls. Run: mvn -B -ntp test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {

    @Test
    fun run() {
        // The server must be running before init, since its baseUrl goes into the Config.
        val server = DashboardServer().start()
        Garmevia.init(Config("1001", false, server.baseUrl))
        val host = RuntimeEnvironment.getApplication()
        // Captured by the listener below; onPause sets it so the pause step can wait for it.
        var paused = false

        Garmevia.getMiniApp("shop", "user-42", mapOf("phone" to "+100200300"), mapOf("garmevia_auth_token" to "Bearer host-token", "theme" to "dark"))
            .setLifecycleListener(object : MiniApp.LifecycleListener {
                override fun onLaunch(miniApp: MiniApp) = println("host: onLaunch ${miniApp.appId}")
                override fun onResume(miniApp: MiniApp) = println("host: onResume ${miniApp.appId}")
                override fun onPause(miniApp: MiniApp) = println("host: onPause ${miniApp.appId}").also { paused = true }
                override fun onClose(miniApp: MiniApp) = println("host: onClose ${miniApp.appId}")
                override fun onError(miniApp: MiniApp, message: String) = println("host: onError $message")
            })
            .open(host)

        // Robolectric records the intent that open started instead of launching it, so the
        // activity is built from that intent.
        val intent = shadowOf(host).nextStartedActivity
        println("started ${intent.component?.className} with garmevia_app_id=${intent.getStringExtra("garmevia_app_id")}")
        val controller = Robolectric.buildActivity(GarmeviaActivity::class.java, intent).setup()
        val webView = shadowOf(controller.get().getWebView())
        idleUntil { webView.lastLoadedUrl != null }
        val settings = controller.get().getViewModel().miniAppSettings
        println("settings from ${server.baseUrl} (Authorization: ${server.authorizations}): ${settings.status}, ${settings.miniAppInfo.name}, host app ${settings.hostAppInfo.name}")
        println("WebView loaded ${webView.lastLoadedUrl}")

        val bridge = webView.getJavascriptInterface("GarmeViaWebAppBridge") as WebAppJsBridge
        bridge.GarmeViaWebAppGetInitData("""{"request_id": 1}""")
        idleUntil { webView.lastEvaluatedJavascript != null }
        println("page got for GetInitData:${webView.lastEvaluatedJavascript}")

        bridge.GarmeViaWebAppTrack("""{"request_id": 2, "payload": {"order": "A-17", "amount": 250}}""")
        // The init-data reply still sits in lastEvaluatedJavascript, so waiting for non-null would
        // return at once; matching the track name waits for the newer script.
        idleUntil { webView.lastEvaluatedJavascript.contains("GarmeViaWebAppTrack") }
        println("page got for Track:${webView.lastEvaluatedJavascript}")
        println("server recorded: ${server.events}")

        controller.pause()
        idleUntil { paused }
        println("server recorded the session: ${server.events.last()}")
        controller.stop().destroy()
        server.stop()
    }

    /** Runs the main looper until the condition holds (the SDK's HTTP answers come on other threads). */
    private fun idleUntil(condition: () -> Boolean) {
        // At most 500 rounds of 20 ms, about 10 s; it then returns quietly, and the step after it
        // reads whatever state there is.
        var rounds = 500
        while (!condition() && rounds-- > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
