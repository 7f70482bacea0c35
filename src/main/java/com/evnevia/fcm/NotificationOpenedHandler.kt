/*
 * Routes the user when a OneSignal notification is tapped, but only if a non-empty userId is
 * stored in preferences. A title of "Message", in any case, opens ChatActivity with from set to
 * "chat"; any other title opens DashboardActivity with the title passed as "type". Both intents
 * start from the application context, which requires FLAG_ACTIVITY_NEW_TASK, and REORDER_TO_FRONT
 * brings an existing instance forward instead of stacking a new one. Any exception, including a
 * null title hitting !!, is caught and printed, so that tap opens nothing.
 */
package com.evnevia.fcm

import android.content.Intent
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.evnevia.MyApplication
import com.evnevia.util.loadPreferences
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.DashboardActivity
import timber.log.Timber

class NotificationOpenedHandler : OneSignal.NotificationOpenedHandler {
    /**
     * Holds the title of the most recently opened notification; each tap overwrites it.
     */
    var type: String = ""
    override fun notificationOpened(result: OSNotificationOpenResult) {
        try {
            if (!loadPreferences(MyApplication.appContext!!, "userId").equals("", ignoreCase = true)) {
                val data = result.notification.payload.additionalData
                type = result.notification.payload.title!!
                if (type.equals("Message", ignoreCase = true)) {
                    val pushIntent = Intent(MyApplication.appContext, ChatActivity::class.java)
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    pushIntent.putExtra("from", "chat")
                    // fromId is added only when the push carries data with message_list, and its
                    // value is taken from to_user.
                    if (data != null && data.has("message_list")) {
                        pushIntent.putExtra("fromId", data.getString("to_user"))
                    }
                    MyApplication.appContext!!.startActivity(pushIntent)

                } else {
                    val pushIntent = Intent(MyApplication.appContext, DashboardActivity::class.java)
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    pushIntent.putExtra("type", type)
                    MyApplication.appContext!!.startActivity(pushIntent)
                }
                if (data != null) {
                    Timber.i("data JSON " + data.toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
