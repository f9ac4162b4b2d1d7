/*
 * Checks how the host starts a mini app screen. open() leaves the instance findable under its id,
 * launches GarmeviaActivity with the id as an extra and fires onLaunch on every call. Whether the
 * task flags are added follows the second Config argument.
 */
package com.garmevia.sdk

import android.content.Intent
import com.garmevia.ui.main.GarmeviaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenMiniAppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun hostOpensMiniAppScreenWithItsIdAndTaskFlags() {
        val launched = mutableListOf<MiniApp>()
        val miniApp = Garmevia.getMiniApp("shop", "user-1", null, null)
            .setLifecycleListener(object : MiniApp.LifecycleListener {
                override fun onLaunch(miniApp: MiniApp) { launched += miniApp }
                override fun onResume(miniApp: MiniApp) {}
                override fun onPause(miniApp: MiniApp) {}
                override fun onClose(miniApp: MiniApp) {}
                override fun onError(miniApp: MiniApp, message: String) {}
            })
        // Both flags together; masking with them lets the checks ignore any other flags on the
        // intent.
        val multitask = Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET

        Garmevia.init(Config("1001", true))
        miniApp.open(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(GarmeviaActivity::class.java.name, started.component?.className)
        assertEquals("shop", started.getStringExtra("garmevia_app_id"))
        assertEquals(multitask, started.flags and multitask)
        // getMiniApp with only the id finds the very instance that was opened.
        assertSame(miniApp, Garmevia.getMiniApp("shop"))

        Garmevia.init(Config("1001", false))
        miniApp.open(app)
        // With the second Config argument false, neither flag is set.
        assertEquals(0, shadowOf(app).nextStartedActivity.flags and multitask)
        // onLaunch fired once for each open, both times with the same instance.
        assertEquals(listOf(miniApp, miniApp), launched)
    }
}
