package com.evnevia.fcm

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.onesignal.OSNotification
import com.onesignal.OneSignal
import com.evnevia.MyApplication
import com.evnevia.util.AppConstants
import timber.log.Timber

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {
    override fun notificationReceived(notification: OSNotification?) {
        // !! throws on a null notification.
        val data = notification!!.payload.additionalData
        if (data != null) {
            Timber.e("Noti DATA" + data.toString())
        }
        // The title names the kind, as in NotificationOpenedHandler. DashboardActivity and
        // ChatActivity listen for the local broadcast of that kind, with the push's data under "data".
        val title = notification.payload.title
        val action = when {
            title.equals("Message", true) -> AppConstants.MESSAGE_REC
            title.equals("Like", true) -> AppConstants.DASH_LIKE
            title.equals("Comment", true) -> AppConstants.DASH_COMMENT
            title.equals("Request", true) -> AppConstants.DASH_REQUEST
            else -> return
        }
        val intent = Intent(action)
        if (data != null) intent.putExtra("data", data.toString())
        LocalBroadcastManager.getInstance(MyApplication.appContext!!).sendBroadcast(intent)
    }
}
