/*
 * Wraps RxGps.geocoding as a plain Kotlin function of Location, using the RxGps instance it was
 * given.
 */
package com.evnevia.view.signup

import android.location.Address
import android.location.Location
import com.github.florent37.rxgps.RxGps
import io.reactivex.Maybe

/**
 * Turns each location fix into an address. The result is a Maybe, so callers must handle
 * completion without an address.
 */
class SignUpGeocodingFunction( private val gps: RxGps) : (Location) -> Maybe<Address> {
    override fun invoke(it: Location): Maybe<Address> {
        // Each location gets its own Maybe from the same RxGps instance.
        return gps.geocoding(it)
    }

}
