/*
 * On connectivity broadcasts reporting Wi‑Fi or mobile data, starts background work:
 * OreoService.enqueueWork on Android O and newer, startService for MyService below that.
 */
package com.evnevia.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import timber.log.Timber

class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val status = NetworkUtil.getConnectivityStatusString(context)

        // These exact strings from getConnectivityStatusString are required; any other status does
        // nothing.
        if (status.equals("Wifi enabled") || status.equals("Mobile data enabled")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                OreoService.enqueueWork(context, Intent())
            else
                context.startService(Intent(context, MyService::class.java))
            Timber.e("onReceive  $status")
        }

    }
}
