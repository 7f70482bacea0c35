package com.onesignal

/** The handler that the app installed for received notifications, as OneSignal holds it. */
fun installedReceivedHandler(): OneSignal.NotificationReceivedHandler? = OneSignal.mInitBuilder?.mNotificationReceivedHandler
