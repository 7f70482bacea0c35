/*
 * Robolectric shadow that stands in for Geocoder: constructing one does nothing, and reverse
 * lookups return the list a test has set, with no platform geocoder involved.
 */
package com.evnevia.login

import android.content.Context
import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The host's geocoder: every Geocoder the app makes answers with [addresses]. */
@Implements(Geocoder::class)
class HostGeocoder {
    companion object {
        /**
         * Shared by all instances and kept across tests, so a test that uses this shadow sets it
         * first.
         */
        var addresses: List<Address> = emptyList()
    }

    @Implementation
    fun __constructor__(context: Context, locale: Locale) {}

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses.take(maxResults)
}
