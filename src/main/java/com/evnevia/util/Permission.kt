/*
 * Holds a request code and a one-method callback, and uses them to make location work wait on
 * permission state.
 */
package com.evnevia.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object Permission {
    /**
     * Public so the Activity can match the result of the request made below.
     */
    const val REQUEST_LOCATION = 100

    interface HasPermissionsCallback {
        fun hasPermissions()
    }

    /**
     * Calls back at once when the location permissions are granted; otherwise asks for them with
     * request code 100, and the Activity's onRequestPermissionsResult goes on from there.
     */
    fun requestLocationPermissionsIfNecessary(activity: Activity, callback: HasPermissionsCallback) {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Both fine and coarse location must be granted. If only coarse is granted, both are
        // requested again and the callback is not called here.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback.hasPermissions()
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_LOCATION)
        }
    }
}
