/*
 * Reacts to any broadcast by checking whether the GPS provider is on right now, ignoring the
 * Intent's contents. If it is on, background location work starts; otherwise nothing happens.
 */
package com.evnevia.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build

/**
 * When GPS is switched on, starts the location service as NetworkChangeReceiver does.
 */
class GpsLocationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // On Android O and later the work is enqueued through OreoService with an empty
            // Intent. Older versions start MyService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                OreoService.enqueueWork(context, Intent())
            else
                context.startService(Intent(context, MyService::class.java))
        }
    }
}
