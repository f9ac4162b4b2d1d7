// Stands in for Google Play services' fused location provider, which is a device service that
// Robolectric's device does not have: a shadow of LocationServices whose client answers from
// Android's LocationManager (GPS provider). Applied to every run by robolectric.properties.
package stubs.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            fusedClient(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
            getFusedLocationProviderClient(activity as Context)

        /**
         * Only the methods the SDK calls: getLastLocation, requestLocationUpdates(request,
         * callback, looper) and removeLocationUpdates(callback); any other throws.
         */
        private fun fusedClient(locationManager: LocationManager): FusedLocationProviderClient {
            val listeners = HashMap<LocationCallback, LocationListener>()
            return Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java)
            ) { proxy, method, args ->
                when (method.name) {
                    "getLastLocation" -> Tasks.forResult(lastKnown(locationManager))
                    "requestLocationUpdates" -> {
                        val callback = args[1] as? LocationCallback
                            ?: throw UnsupportedOperationException("requestLocationUpdates without a LocationCallback")
                        val looper = args[2] as Looper? ?: Looper.myLooper() ?: Looper.getMainLooper()
                        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                        listeners[callback] = listener
                        lastKnown(locationManager)?.let { location ->
                            Handler(looper).post { if (listeners[callback] === listener) listener.onLocationChanged(location) }
                        }
                        // The LocationRequest in args[0] is ignored here, so updates come from GPS
                        // with no minimum time or distance, unlike the real client, which follows
                        // the request's interval and priority.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper)
                        Tasks.forResult<Void>(null)
                    }
                    "removeLocationUpdates" -> {
                        listeners.remove(args[0])?.let { locationManager.removeUpdates(it) }
                        Tasks.forResult<Void>(null)
                    }
                    "equals" -> proxy === args[0]
                    "hashCode" -> System.identityHashCode(proxy)
                    "toString" -> "FusedLocationProviderClient(LocationManager)"
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as FusedLocationProviderClient
        }

        /**
         * Reads only the GPS provider's last known fix, whereas the real fused provider can also
         * return a location from network or other sources.
         */
        @Suppress("MissingPermission")
        private fun lastKnown(locationManager: LocationManager): Location? =
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    }
}
