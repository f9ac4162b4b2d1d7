/*
 * Base for Robolectric tests acting as a host app. Each test starts a local dashboard server and
 * opens a mini app through the SDK entry point. It then builds the GarmeviaActivity that was
 * started. A shared listener records lifecycle calls as strings in calls. Helpers spin the main
 * looper until a condition holds and reach the shadow WebView, its registered bridge, its last
 * evaluated script and the error text.
 */
package app

import android.os.Looper
import android.widget.TextView
import app.bridge.task.WebAppJsBridge
import com.garmevia.garmevia.R
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.garmevia.ui.main.GarmeviaActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.dashboard.DashboardServer
import java.util.concurrent.CopyOnWriteArrayList

/** A host app opening mini apps against the dashboard replacement; the screen runs under Robolectric. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTestBase {
    val app = RuntimeEnvironment.getApplication()
    val server = DashboardServer()
    /**
     * A copy-on-write list, so appends from other threads don't disturb a test that is reading it.
     */
    val calls: MutableList<String> = CopyOnWriteArrayList()
    private val listener = object : MiniApp.LifecycleListener {
        override fun onLaunch(miniApp: MiniApp) { calls += "launch" }
        override fun onResume(miniApp: MiniApp) { calls += "resume" }
        override fun onPause(miniApp: MiniApp) { calls += "pause" }
        override fun onClose(miniApp: MiniApp) { calls += "close" }
        // Error entries carry the message; for example, the message "boom" is recorded as
        // "error:boom".
        override fun onError(miniApp: MiniApp, message: String) { calls += "error:$message" }
    }

    @Before fun startServer() {
        server.start()
    }

    @After fun stopServer() = server.stop()

    fun open(appId: String, payload: String = "user-1", data: Map<String, Any>? = null, host: String = server.baseUrl):
        ActivityController<GarmeviaActivity> {
        // The config is set again on every open, so a test can point host at a different server.
        Garmevia.init(Config("1001", false, host))
        Garmevia.getMiniApp(appId, payload, mapOf("phone" to "+100"), data).setLifecycleListener(listener).open(app)
        // Robolectric records the started intent instead of launching it; buildActivity takes that
        // intent, and setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    /** Opens the mini app and waits until its page is loaded. */
    fun loaded(appId: String, payload: String = "user-1") =
        open(appId, payload).also { screen -> idleUntil { screen.web().lastLoadedUrl != null } }

    /** Runs the main looper until the condition holds; the HTTP answers come on OkHttp's threads. */
    fun idleUntil(condition: () -> Boolean) {
        // 1500 rounds of about 10 ms cap the wait near 15 seconds. When the cap is reached the
        // method returns without failing, so the caller's own assertion reports it.
        var rounds = 1500
        while (!condition() && rounds-- > 0) {
            // Runs the tasks queued on the main thread, including those posted there from OkHttp's
            // threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun ActivityController<GarmeviaActivity>.web() = shadowOf(get().getWebView())

    /**
     * Returns the object registered in onCreate under this name; the cast only holds for that
     * name.
     */
    fun ActivityController<GarmeviaActivity>.bridge() =
        web().getJavascriptInterface("GarmeViaWebAppBridge") as WebAppJsBridge

    /**
     * Empty when no script has run yet.
     */
    fun ActivityController<GarmeviaActivity>.script(): String = web().lastEvaluatedJavascript.orEmpty()

    /**
     * The !! makes a missing view fail the test at once.
     */
    fun ActivityController<GarmeviaActivity>.errorText() =
        get().findViewById<TextView>(R.id.error_text)!!.text.toString()
}
