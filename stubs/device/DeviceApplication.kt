// Stands in for the test device's app start-up: as Android does for an app's manifest, it starts
// Picasso's content provider (Robolectric creates providers only on use), and like a device
// without Chrome it has no custom tabs service to bind to, so CustomTabsBinder's bindService
// answers false. Applied to every run by robolectric.properties (application=).
package stubs.device

import android.app.Application
import androidx.browser.customtabs.CustomTabsService
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DeviceApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        shadowOf(this).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }
}
