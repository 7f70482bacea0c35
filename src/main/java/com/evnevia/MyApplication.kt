/*
 * Sets up process-wide services at app start and keeps static handles to the application for code
 * that has no Context of its own. onCreate plants a Timber debug tree, loads ThreeTen time zone
 * data, registers receivers for connectivity and location-provider changes for the life of the
 * process, starts Facebook, observes the process lifecycle and starts OneSignal with the app's
 * opened and received handlers. ForegroundBackgroundListener stores "foreground" or "background"
 * under app_state through savePreferences whenever the process as a whole starts or stops.
 */
package com.evnevia

import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.jakewharton.threetenabp.AndroidThreeTen
import com.onesignal.OneSignal
import com.evnevia.fcm.NotificationOpenedHandler
import com.evnevia.fcm.NotificationReceivedHandler
import com.evnevia.util.GpsLocationReceiver
import com.evnevia.util.NetworkChangeReceiver
import com.evnevia.util.savePreferences
import timber.log.Timber

class MyApplication : MultiDexApplication() {

    class ForegroundBackgroundListener(val context: Context) : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            Log.v("ProcessLog", "APP IS ON FOREGROUND")
            savePreferences(context, "app_state", "foreground")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            Log.v("ProcessLog", "APP IS IN BACKGROUND")
            savePreferences(context, "app_state", "background")
        }
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        Timber.plant(Timber.DebugTree())
        AndroidThreeTen.init(applicationContext)
        var intentFilter = IntentFilter()
        intentFilter.addAction(CONNECTIVITY_ACTION)
        registerReceiver(NetworkChangeReceiver(), intentFilter)

        intentFilter = IntentFilter()
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        registerReceiver(GpsLocationReceiver(), intentFilter)

        // Initialize the SDK before executing any other operations
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundBackgroundListener(this))



        // Location is never prompted for here, and a push that arrives while the app is open still
        // shows as a system notification.
        OneSignal.startInit(this)
            .setNotificationOpenedHandler(NotificationOpenedHandler())
            .autoPromptLocation(false)
            .setNotificationReceivedHandler(NotificationReceivedHandler())
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .init()


    }


    companion object {
        @JvmStatic
        var appContext: Context? = null
            private set
        lateinit var instance: Context
            private set
    }

    /**
     * Runs when the Application is constructed, before onCreate, so appContext and instance are
     * set before any component or push handler reads them; onCreate then replaces appContext with
     * applicationContext.
     */
    init {
        instance = this
        appContext = this
    }

}
