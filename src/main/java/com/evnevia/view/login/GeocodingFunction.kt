/*
 * Function object that turns a Location into a Maybe of its Address by delegating to the RxGps
 * instance it holds.
 */
package com.evnevia.view.login

import android.location.Address
import android.location.Location
import com.github.florent37.rxgps.RxGps
import io.reactivex.Maybe

class GeocodingFunction(private val gps: RxGps) : (Location) -> Maybe<Address>{
    override fun invoke(location: Location): Maybe<Address> {
        return gps.geocoding(location)
    }
}
