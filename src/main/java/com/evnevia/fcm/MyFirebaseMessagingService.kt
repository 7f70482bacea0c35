/*
 * Receives Firebase Cloud Messaging callbacks: each new registration token is logged and stored in
 * preferences under "token", while incoming messages are only logged with their sender.
 */
package com.evnevia.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evnevia.util.savePreferences

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e("onNewToken", token)
        savePreferences(this, "token", "" + token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("onMessageReceived", "From: " + remoteMessage.from)

    }
}
