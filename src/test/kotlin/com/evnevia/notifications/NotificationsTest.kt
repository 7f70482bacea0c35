/*
 * Tests the dashboard's notifications tab against TestBackend. The tests cover the list shown and
 * marked read, accepting or declining a connection request, the empty state, two requests answered
 * close together, and an accept whose reply arrives after the activity is recreated. The server's
 * state is read back through stand, given an endpoint name and parameters, and the needed array is
 * taken from its JSON reply. Rows are read by adapter position through row and their texts through
 * texts.
 */
package com.evnevia.notifications

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.chat.row
import com.evnevia.chat.stand
import com.evnevia.chat.texts
import com.evnevia.crashesDuring
import com.evnevia.signInAs
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.NotificationFragment
import com.evnevia.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @Before
    fun setUp() {
        TestBackend.reset()
    }

    /**
     * Starts a new dashboard for whoever is signed in, switches to the notifications tab and
     * returns its list once NotificationFragment is in the container; its adapter may still be
     * empty then.
     */
    private fun notificationsTab(): RecyclerView {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.action_notifi).performClick()
        waitUntil { dashboard.supportFragmentManager.findFragmentById(R.id.fragment_container) is NotificationFragment }
        return dashboard.findViewById(R.id.recycler_view_notification)
    }

    /**
     * The notification objects the server holds for the user, in the order it gives them.
     */
    private fun notifications(userId: String) =
        stand("getnotificationbyuserid", "userId" to userId).getAsJsonArray("notificationData").map { it.asJsonObject }

    /**
     * First names of user 1's connections, in the server's order.
     */
    private fun friendsOfAlice() =
        stand("getuserconnection", "userId" to "1").getAsJsonArray("connectionList").map { it.asJsonObject["fname"].asString }

    @Test
    fun theListIsShownAndMarkedReadAndAcceptingARequestLeavesIt() {
        signInAs("1", "Alice Smith", "alice@example.com")
        val list = notificationsTab()
        // User 1 starts with five notifications; the request to be answered is the last, at
        // position 4.
        waitUntil { list.adapter?.itemCount == 5 }
        assertEquals(listOf("Dave Brown commented on your post"), texts(row(list, 0)).take(1))
        val request = row(list, 4)
        assertEquals(listOf("Carol White sent you a connection request"), texts(request).take(1))
        // Opening the tab marks every notification read on the server, which the test checks as a
        // status of "1".
        assertTrue(notifications("1").all { it["status"].asString == "1" })

        request.findViewById<View>(R.id.tv_accept).performClick()

        // Accepting removes the row, 5 to 4, and adds the requester to user 1's connections.
        waitUntil { list.adapter!!.itemCount == 4 }
        assertEquals("Connection request accepted", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Bob", "Carol"), friendsOfAlice())
    }

    @Test
    fun decliningARequestLeavesTheListAndNoneShowsNoData() {
        signInAs("1", "Alice Smith", "alice@example.com")
        val list = notificationsTab()
        waitUntil { list.adapter?.itemCount == 5 }
        // only a request has the accept / decline bar
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.ll_request).visibility)

        row(list, 4).findViewById<View>(R.id.tv_decline).performClick()

        // Declining removes the row as well, but adds no connection, and no notification of type
        // Request is left.
        waitUntil { list.adapter!!.itemCount == 4 }
        assertEquals("Connection request declined", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Bob"), friendsOfAlice())
        assertTrue(notifications("1").none { it["type"].asString == "Request" })

        // User 4 has no notifications, so the list's parent shows ll_no_data.
        signInAs("4", "Dave Brown", "dave@example.com", "Male")
        val empty = notificationsTab()
        waitUntil { (empty.parent as View).findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun twoRequestsAnsweredQuicklyLeaveTheirOwnRows() {
        signInAs("1", "Alice Smith", "alice@example.com")
        stand("useraddconnection", "userId" to "4", "otherUserId" to "1") // Dave asks too: his request is row 0, Carol's row 5
        val list = notificationsTab()
        waitUntil { list.adapter?.itemCount == 6 }
        val dave = row(list, 0)
        val carol = row(list, 5)
        // The server has handled this accept once the requester appears among the connections,
        // while its reply may still wait on the main looper.
        dave.findViewById<View>(R.id.tv_accept).performClick()
        while ("Dave" !in friendsOfAlice()) Thread.sleep(20) // answered, its reply not yet handled
        // While the decline is held by the lock, the accept's reply removes its row, moving the
        // other request from position 5 to 4. The decline's reply, handled afterwards, must remove
        // that request's row and no other.
        synchronized(TestBackend.server) {
            carol.findViewById<View>(R.id.tv_decline).performClick()
            waitUntil { list.adapter!!.itemCount == 5 }
        }

        waitUntil { list.adapter!!.itemCount == 4 }
        // None of the four rows left is a request.
        assertTrue((0 until 4).none { texts(row(list, it))[0].endsWith("sent you a connection request") })
        // The accepted requester joins the existing connection; the declined one does not.
        assertEquals(listOf("Bob", "Dave"), friendsOfAlice())
    }

    @Test
    fun anAcceptAnsweredAfterTheScreenIsRecreatedIsHandled() {
        signInAs("1", "Alice Smith", "alice@example.com")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        dashboard.get().findViewById<View>(R.id.action_notifi).performClick()
        // The ?. and ?: 0 let the poll run before the fragment's list or its adapter exists.
        waitUntil { (dashboard.get().findViewById<RecyclerView>(R.id.recycler_view_notification)?.adapter?.itemCount ?: 0) == 5 }
        val list = dashboard.get().findViewById<RecyclerView>(R.id.recycler_view_notification)
        assertEquals(emptyList<Throwable>(), crashesDuring {
            // The lock keeps the accept's reply back until after recreate. idle first runs the
            // click's work, so the request is on its way before the screen is replaced.
            synchronized(TestBackend.server) {
                row(list, 4).findViewById<View>(R.id.tv_accept).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                dashboard.recreate() // the phone is turned before the stand-in answers
            }
            // Needs both the toast from the reply to the old screen and an adapter on the new
            // screen's list; crashesDuring returns what was thrown meanwhile, which must be
            // nothing.
            waitUntil {
                ShadowToast.getTextOfLatestToast() == "Connection request accepted" &&
                    dashboard.get().findViewById<RecyclerView>(R.id.recycler_view_notification).adapter != null
            }
        })
        assertEquals(listOf("Bob", "Carol"), friendsOfAlice())
    }
}
