/*
 * Maps the active network reported by ConnectivityManager to one of three fixed status strings.
 */
package com.evnevia.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /**
     * "Wifi enabled", "Mobile data enabled" or "Not connected to Internet".
     */
    fun getConnectivityStatusString(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return when {
            networkInfo == null || !networkInfo.isConnected -> "Not connected to Internet"
            // Any connected network that is not Wi-Fi, ethernet for example, gets the mobile data
            // text.
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> "Wifi enabled"
            else -> "Mobile data enabled"
        }
    }
}
