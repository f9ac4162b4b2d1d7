/*
 * Serves the web app's location calls: sending the current position, picking a point on a map, and
 * showing a point on the map. requestLocation stores the request id and shows a PermissionDialog
 * unless this app id is already marked granted. fetchLocation then runs the runtime permission
 * check, LocationProviderCheck checks that GPS is on, and LastLocationListener answers with the
 * cached fix or one fresh update. The cancel paths shown answer with a null location, while the
 * settings paths rerun fetchLocation. chooseLocation and showLocation register a callback on the
 * ActivityResultHandler before starting the map activity, and report back by dispatching a
 * GarmeViaWebAppEvent.
 */
package app.main.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import app.bridge.WebAppScripts
import app.bridge.events.ActivityEventsBase
import app.bridge.model.LocationParams
import app.main.actions.MiniAppViewModel
import app.miniapp.model.showDialog
import app.result.ActivityResultHandler
import app.result.PermissionsHelper
import app.storage.PermissionsStorage
import app.ui.dialog.PermissionDialog
import app.miniapp.model.PermissionType
import com.garmevia.garmevia.R
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.map.GarmeviaMapActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class LocationBridge (
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
    private val permissionsStorage: PermissionsStorage,
    private val permissions: PermissionsHelper,
    private val forResult: ActivityResultHandler,
    private val evaluateJavascript: (String) -> Unit
) : ActivityEventsBase {
    /**
     * Lazy, so the system service is looked up only when a location is first fetched, well after
     * construction.
     */
    private val locationManager: LocationManager by lazy {
        activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }
    private val fusedClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(activity)
    }

    /**
     * Runs once the fused client's last-location task completes and answers the web app from it.
     */
    private class LastLocationListener(val providerCheck: LocationProviderCheck) : OnCompleteListener<Location> {
        @SuppressLint("MissingPermission")
        override fun onComplete(task: Task<Location>) {
            // The request id is read from the bridge when the task completes, not when the request
            // began.
            if (task.result != null) {
                providerCheck.bridge.evaluateJavascript(
                    WebAppScripts.geodataResponseScript(
                        providerCheck.bridge.requestId,
                        task.result
                    )
                )
            } else {
                // No cached location yet: ask for a single fresh update
                providerCheck.bridge.fusedClient.requestLocationUpdates(
                    LocationRequest.create()
                        .setInterval(5 * 1000)
                        .setPriority(
                            LocationRequest.PRIORITY_HIGH_ACCURACY
                        ),
                    object: LocationCallback() {
                        // lastLocation is the newest fix in the delivered batch.
                        override fun onLocationResult(result: LocationResult) {
                            providerCheck.bridge.evaluateJavascript(
                                WebAppScripts.geodataResponseScript(
                                    providerCheck.bridge.requestId,
                                    result.lastLocation
                                )
                            )
                            // Unregistering here turns the request into a one-shot; without it
                            // updates would keep arriving every 5 seconds and send repeated
                            // responses.
                            providerCheck.bridge.fusedClient.removeLocationUpdates(this)
                        }
                    }, null
                )
            }
        }
    }

    /**
     * Passed to checkPermission as the first action; it reads the location only when the GPS
     * provider is on, and otherwise offers the system location settings.
     */
    private class LocationProviderCheck (val bridge: LocationBridge) : () -> Unit {

        @SuppressLint("MissingPermission")
        override fun invoke() {
            // Only the GPS provider is checked, so a device with just network location enabled
            // takes the settings-dialog path.
            if (bridge.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                bridge.fusedClient.lastLocation.addOnCompleteListener(LastLocationListener(this))
            } else {
                // Dismissing answers with a null location; OK stores fetchLocation as the
                // settings-result callback before launching settings, so the full check runs again
                // on return.
                bridge.activity.showDialog(
                    message = bridge.activity.getString(R.string.garmevia_system_location_disabled_text),
                    positiveButtonText = bridge.activity.getString(R.string.garmevia_open_location_settings_btn),
                    dismissCallback = {
                        bridge.evaluateJavascript(
                            WebAppScripts.geodataResponseScript(bridge.requestId, null)
                        )
                    },
                    okCallback = {
                        bridge.forResult.onLocationSettingsResult = {
                            bridge.fetchLocation()
                        }
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).run {
                            bridge.forResult.activity.startActivityForResult(this, bridge.forResult.locationSettingsRequestCode)
                        }
                    }
                )
            }
        }
    }

    /**
     * Id of the latest requestLocation call. Every geodata response reads it at send time, so a
     * newer request replaces the id that a still-pending older one answers with.
     */
    private var requestId = ""

    override fun requestLocation(requestId: String) {
        this.requestId = requestId
        // The stored per-app grant skips the in-app dialog; fetchLocation is what sets it.
        if (permissionsStorage.isLocationGranted(viewModel.appId)) {
            fetchLocation()
        } else {
            // The dialog shows the mini app's info from the view model's loaded settings.
            val dialog = PermissionDialog(activity, viewModel.miniAppSettings.miniAppInfo, PermissionType.LOCATION)
            dialog.okCallback = {
                fetchLocation()
            }
            // Cancelling the in-app dialog answers with a null location, so the web app is not
            // left waiting.
            dialog.dismissCallback = {
                evaluateJavascript(
                    WebAppScripts.geodataResponseScript(this.requestId, null)
                )
            }
            dialog.show()
        }
    }


    @SuppressLint("MissingPermission")
    override fun chooseLocation(requestId: String) {
        // Registered before the map activity starts so the callback is in place when the result
        // comes back. This closure keeps its own requestId, unlike requestLocation. The
        // coordinates are written into a JavaScript object literal with unquoted keys, so lat 55.7
        // and lon 37.6 give latitude: 55.7, longitude: 37.6.
        forResult.onLocationPicked = { lat, lon ->
            // Dispatches the picked coordinates to the web app as an GarmeViaWebAppEvent
            val data = "{request_id: ${WebAppScripts.requestIdLiteral(requestId)}, latitude: $lat, longitude: $lon}"
            evaluateJavascript(
                " \n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {\n" +
                    "                    bubbles: false,\n" +
                    "                    cancelable: false,\n" +
                    "                    detail: {\n" +
                    "                        type: 'GarmeViaWebAppChooseLocation',\n" +
                    "                        data: " + data + "\n" +
                    "                    }\n" +
                    "                }))\n" +
                    "                "
            )
        }

        // The map activity opens with no extras, in picking mode, under the handler's
        // pick-location request code.
        forResult.activity.startActivityForResult(
            Intent(forResult.activity, GarmeviaMapActivity::class.java),
            forResult.pickLocationRequestCode
        )
    }

    /**
     * Same pattern as chooseLocation: the callback is stored first, then the map opens with the
     * location as the "location" extra, which needs LocationParams to be Parcelable or
     * Serializable for putExtra to compile.
     */
    override fun showLocation(location: LocationParams) {
        forResult.onLocationShown = { shown ->
            // Reports to the web app whether the location could be shown
            val data = "{request_id: ${WebAppScripts.requestIdLiteral(location.requestId)}, result: $shown}"
            evaluateJavascript(
                " \n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {\n" +
                    "                    bubbles: false,\n" +
                    "                    cancelable: false,\n" +
                    "                    detail: {\n" +
                    "                        type: 'GarmeViaWebAppOpenLocation',\n" +
                    "                        data: " + data + "\n" +
                    "                    }\n" +
                    "                }))\n" +
                    "                "
            )
        }

        forResult.activity.startActivityForResult(
            Intent(forResult.activity, GarmeviaMapActivity::class.java).putExtra(
                "location",
                location
            ),
            forResult.showLocationRequestCode
        )
    }

    /**
     * Marks the app as granted before the runtime check, so later requestLocation calls skip the
     * in-app dialog even if this check then fails.
     */
    @SuppressLint("MissingPermission")
    fun fetchLocation() {
        permissionsStorage.setLocationGranted(viewModel.appId, true)
        // The first argument reads the location. The second lambda answers with a null location.
        // The third shows the permission-denied message with a settings button.
        permissions.checkPermission(
            LocationProviderCheck(this),
            {
                // Uses the stored requestId at call time, like every other geodata response here.
                evaluateJavascript(
                    WebAppScripts.geodataResponseScript(requestId, null)
                )
            },
            {
                // Dismissing this dialog answers with null; OK opens the app settings page.
                activity.showDialog(
                    message = activity.getString(R.string.garmevia_location_permission_denied_text),
                    positiveButtonText = activity.getString(R.string.garmevia_open_settings_btn),
                    dismissCallback = {
                        evaluateJavascript(
                            WebAppScripts.geodataResponseScript(requestId, null)
                        )
                    },
                    okCallback = {
                        forResult.openAppSettings {
                            // Returning from app settings reruns the whole flow, so a permission
                            // granted there goes on to read the location.
                            fetchLocation()
                        }
                    }
                )
            }
        )
    }
}
