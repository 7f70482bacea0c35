/*
 * Handles location-update broadcasts: the last fix is taken from the intent's LocationResult and,
 * when verifyAvailableNetwork allows, sent with the stored userId preference through
 * Network.request. Exceptions in either step are caught and only printed.
 */
package com.evnevia.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location

import com.google.android.gms.location.LocationResult

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

class LocationUpdatesBroadcastReceiver : BroadcastReceiver () {

    override fun onReceive(context:Context, intent: Intent?) {

        if (intent != null) {
            try {
                // Broadcasts with any other action are ignored, as is a null intent.
                if (ACTION_PROCESS_UPDATES == intent.action) {
                    // extractResult yields null when the intent carries no location result, so the
                    // let block is then skipped.
                    val result = LocationResult.extractResult(intent)
                    result?.let {
                        if (verifyAvailableNetwork(context)) {
                            Timber.e("LOCA "+ it.lastLocation)
                            callLocationUpdate(context,it.lastLocation)
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Only intents carrying exactly this action string are processed in onReceive.
         */
        const val ACTION_PROCESS_UPDATES = "com.evnevia.util.action.PROCESS_UPDATES"
        private const val TAG = "LUBroadcastReceiver"
    }



    private fun callLocationUpdate(context: Context, location: Location)
    {
        try {
            val userId = loadPreferences(context, "userId")

            // Longitude is passed before latitude, both as decimal strings from Double.toString.
            Network.request(ApiProvider.provideApi().updatelocationbyuser(userId,location.longitude.toString(),location.latitude.toString())
                    ,
                    {
                    },
                    {
                    },
                    {}
            ) {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




}
