// Stands in for the test device's browser setup: like a device without Chrome, it has no custom
// tabs service to bind to, so CustomTabsBinder's bindService answers false. Applied to every run
// by robolectric.properties (application=).
package stubs.device

import android.app.Application
import androidx.browser.customtabs.CustomTabsService
import org.robolectric.Shadows.shadowOf

class NoBrowserApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        shadowOf(this).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
    }
}
