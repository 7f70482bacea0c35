/*
 * Checks DashboardActivity's navigation: the bottom tabs and their badges, the back-press
 * confirmation, the start tab chosen from intent extras, a tab change made before the feed
 * answers, and a location fix the geocoder cannot name. setUp resets the server before each test,
 * and aliceDashboard opens the signed-in dashboard with the given intent and its feed and
 * first-login options. The last test installs the HostFusedLocation and HostGeocoder shadows and
 * empties the geocoder's addresses, so only the coordinates can reach preferences.
 */
package com.evnevia.dashboard

import android.Manifest
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.crashesDuring
import com.evnevia.login.HostGeocoder
import com.evnevia.signInAs
import com.evnevia.util.loadPreferences
import com.evnevia.view.chat.MessagesFragment
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.HomeFragment
import com.evnevia.view.dashboard.NotificationFragment
import com.evnevia.view.search.SearchFragment
import com.evnevia.view.settings.SettingsFragment
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun eachTabShowsItsFragmentAndClearsItsBadge() {
        val activity = aliceDashboard()
        val nav = activity.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation)
        // Bob's unread message and the settings hint wear badges
        assertEquals(1, activity.chatbadges!!.size)
        assertEquals(1, activity.badges!!.size)
        // Each click is followed by settle, so the fragment transaction has landed before
        // current() reads the container.
        fun tab(index: Int) {
            nav.getBottomNavigationItemView(index).performClick()
            settle()
        }

        tab(1)
        assertTrue(current(activity) is NotificationFragment)
        tab(2)
        assertTrue(current(activity) is SearchFragment)
        tab(3)
        assertTrue(current(activity) is MessagesFragment)
        // Opening the messages tab clears the chat badge, and opening settings on tab 4 clears the
        // other badge.
        assertTrue(activity.chatbadges!!.isEmpty())
        tab(4)
        assertTrue(current(activity) is SettingsFragment)
        assertTrue(activity.badges!!.isEmpty())
        // Returning to tab 0 also restores action_home as the selected item.
        tab(0)
        assertTrue(current(activity) is HomeFragment)
        assertEquals(R.id.action_home, nav.selectedItemId)
    }

    @Test
    fun backOnAMainTabAsksBeforeLeaving() {
        val activity = aliceDashboard()
        activity.onBackPressed()
        // NEGATIVE cancels the exit dialog and keeps the activity alive; the second back press is
        // then confirmed with POSITIVE, which finishes it.
        press(WhichButton.NEGATIVE)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        press(WhichButton.POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theStartTabFollowsTheIntent() {
        // A type of "Like" opens on notifications, "chat" opens on messages, and the isFriendAdded
        // flag opens on search, with the matching bottom item selected.
        val like = aliceDashboard(Intent().putExtra("type", "Like"), feed = false)
        assertTrue(current(like) is NotificationFragment)
        assertEquals(R.id.action_notifi, like.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).selectedItemId)

        val chat = aliceDashboard(Intent().putExtra("type", "chat"), feed = false)
        assertTrue(current(chat) is MessagesFragment)

        val friend = aliceDashboard(Intent().putExtra("isFriendAdded", true), feed = false)
        assertTrue(current(friend) is SearchFragment)
        assertEquals(R.id.action_search, friend.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun aTabOpenedBeforeTheFeedAnswersLeavesNoCrash() {
        signInAs("1", "Alice Smith", "alice@example.com")
        assertEquals(emptyList<Throwable>(), crashesDuring {
            lateinit var home: HomeFragment
            // The activity is built under the server's lock, so the feed request is still
            // unanswered while tab 1 is opened and HomeFragment gets its answer after leaving the
            // screen.
            val activity = synchronized(TestBackend.server) {
                Robolectric.buildActivity(DashboardActivity::class.java).setup().get().apply {
                    home = current(this) as HomeFragment
                    findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).getBottomNavigationItemView(1).performClick()
                    settle()
                }
            }
            // Both the late feed answer and the notification list must land: home.itemList fills,
            // and the notification RecyclerView gets its adapter.
            waitFor { home.itemList.isNotEmpty() && activity.findViewById<RecyclerView>(R.id.recycler_view_notification).adapter != null }
        })
    }

    @Test
    @Config(shadows = [HostFusedLocation::class, HostGeocoder::class])
    fun aFixWithoutAnAddressKeepsItsCoordinates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // An empty address list means the geocoder finds nothing for the fix.
        HostGeocoder.addresses = emptyList()
        aliceDashboard(firstLogin = true)
        // The longitude from HostFusedLocation reaching preferences shows the fix was handled;
        // location_name must then stay empty.
        waitFor { loadPreferences(RuntimeEnvironment.getApplication(), "longitude") == "-73.99" }
        settle()
        assertEquals("", loadPreferences(RuntimeEnvironment.getApplication(), "location_name"))
    }
}
