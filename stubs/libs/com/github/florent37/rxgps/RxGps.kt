// Stand-in for the RxGps library (com.github.florent37:rxgps); not the original code.
// Location through play-services' FusedLocationProviderClient, addresses through android.location.Geocoder.
package com.github.florent37.rxgps

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class RxGps(private val activity: Activity) {

    class PermissionException(message: String) : Exception(message)

    class PlayServicesNotAvailableException(message: String) : Exception(message)

    /** The last known fix; completes empty when the device has none. */
    fun lastLocation(): Maybe<Location> = Maybe.create<Location> { emitter ->
        val client = checkedClient()
        client.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) emitter.onSuccess(location) else emitter.onComplete()
            }
            .addOnFailureListener { emitter.onError(it) }
    }

    /** Fixes at low power (about city-block accuracy), until disposed. */
    fun locationLowPower(): Observable<Location> = Observable.create<Location> { emitter ->
        val client = checkedClient()
        val request = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_LOW_POWER)
            .setInterval(10_000L)
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                result?.locations?.forEach { emitter.onNext(it) }
            }
        }
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
            .addOnFailureListener { emitter.tryOnError(it) }
        emitter.setCancellable { client.removeLocationUpdates(callback) }
    }

    /** The first address Geocoder finds for the location; completes empty when there is none. */
    fun geocoding(location: Location): Maybe<Address> = Maybe.create<Address> { emitter ->
        @Suppress("DEPRECATION")
        val addresses = Geocoder(activity, Locale.getDefault())
            .getFromLocation(location.latitude, location.longitude, 1)
        val address = addresses?.firstOrNull()
        if (address != null) emitter.onSuccess(address) else emitter.onComplete()
    }.subscribeOn(Schedulers.io())

    private fun checkedClient(): FusedLocationProviderClient {
        val fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            throw PermissionException("location permission not granted")
        }
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            throw PlayServicesNotAvailableException("Google Play services not available (status $status)")
        }
        return LocationServices.getFusedLocationProviderClient(activity)
    }
}
