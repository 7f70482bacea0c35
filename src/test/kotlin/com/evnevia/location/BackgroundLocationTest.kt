/*
 * Checks the app's background location work and its FCM token handling under Robolectric. The
 * tests cover broadcasts for connectivity and GPS changes, the first dashboard start, a location
 * update delivered to LocationUpdatesBroadcastReceiver, and a new token. The location service is
 * seen as a pending JobScheduler job for OreoService. For that reason setUp cancels all jobs and
 * empties JobIntentService's static enqueuer map before each test. Location results are read from
 * TestBackend.server and from the friends screen's distance text.
 */
package com.evnevia.location

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.core.app.JobIntentService
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.fcm.MyFirebaseMessagingService
import com.evnevia.settings.openFriends
import com.evnevia.signInAs
import com.evnevia.util.LocationUpdatesBroadcastReceiver
import com.evnevia.util.OreoService
import com.evnevia.util.loadPreferences
import com.evnevia.util.loadPreferencesBool
import com.evnevia.util.savePreferences
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.waitUntil
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BackgroundLocationTest {
    /**
     * Getters rather than stored values, so each access reads the current test's application and
     * that application's JobScheduler.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val jobs get() = app.getSystemService(JobScheduler::class.java)

    @Before
    fun setUp() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
        // Jobs left pending would make oreoServiceQueued true before anything in the test has run.
        jobs.cancelAll()
        // JobIntentService keeps its enqueuer (holding the JobScheduler) per process; each test has a new application
        JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer")
            .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * True while any pending job names OreoService as its service.
     */
    private fun oreoServiceQueued() =
        jobs.allPendingJobs.any { it.service.className == OreoService::class.java.name }

    @Test
    fun connectivityAndGpsSwitchedOnStartTheLocationService() {
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { oreoServiceQueued() }

        // Clears the job queued by the connectivity broadcast so the next checks see only what the
        // provider broadcasts queue.
        jobs.cancelAll()
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        // Lets one round of waitUntil pass before asserting that the broadcast with GPS off queued
        // nothing.
        waitUntil { true }
        assertEquals(false, oreoServiceQueued())
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        waitUntil { oreoServiceQueued() }
    }

    @Test
    fun theFirstLoginStartsTheLocationService() {
        // Marks a first login. Once the invitation has been offered, the flag reads false, so the
        // offer comes once.
        savePreferences(app, "showInvite", true)
        Robolectric.buildActivity(DashboardActivity::class.java).setup()
        // after the feed has loaded: the location service is queued and the invitation is offered
        waitUntil { oreoServiceQueued() && ShadowDialog.getLatestDialog() != null }
        assertEquals(false, loadPreferencesBool(app, "showInvite"))
    }

    @Test
    fun aLocationFixIsSentToTheServerAndItsDistancesUseIt() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 42.3601; longitude = -71.0589 }
        // Addressed by class with ACTION_PROCESS_UPDATES, so only this receiver gets the
        // LocationResult carrying the single fix.
        app.sendBroadcast(Intent(app, LocationUpdatesBroadcastReceiver::class.java)
            .setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
            .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix))))

        // Polls on the latitude, then compares both coordinates with a delta of 0.0, so they must
        // arrive unchanged.
        waitUntil { TestBackend.server.userLocation("1")?.get(0) == 42.3601 }
        assertArrayEquals(doubleArrayOf(42.3601, -71.0589), TestBackend.server.userLocation("1"), 0.0)

        // openFriends returns a pair whose second item is the list. The first friend's distance
        // text must reflect the fix just stored for user 1.
        val (_, list) = openFriends()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("189 mi Away", row.findViewById<TextView>(R.id.tv_search_distance).text.toString())
    }

    @Test
    fun aNewFcmTokenIsSaved() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // onNewToken must store the token in preferences under the key token.
        service.onNewToken("token-123")
        assertEquals("token-123", loadPreferences(app, "token"))
    }
}
