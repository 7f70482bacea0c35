package com.evnevia.fcm

import com.onesignal.OSNotification
import com.onesignal.OneSignal
import timber.log.Timber

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {
    override fun notificationReceived(notification: OSNotification?) {
        // !! throws on a null notification. additionalData is only logged.
        val data = notification!!.payload.additionalData
        if (data != null) {
            Timber.e("Noti DATA" + data.toString())
        }
    }
}
