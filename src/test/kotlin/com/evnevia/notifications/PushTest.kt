/*
 * Feeds OneSignal push notifications to the handlers the app installed, which installedHandler
 * finds by field name, and checks what each title does. A Message push adds to an open chat or
 * badges the chat tab. Other titles badge the notifications tab or reload it while it is open.
 * Opening a push starts the chat, or the dashboard on its notifications tab. Every test starts
 * from reset server data with user 1 signed in.
 */
package com.evnevia.notifications

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.chat.chatMessage
import com.evnevia.chat.installedHandler
import com.evnevia.chat.push
import com.evnevia.chat.row
import com.evnevia.chat.stand
import com.evnevia.chat.texts
import com.evnevia.signInAs
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.waitUntil
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A message push's data: a message_list holding one chat message from user 2, and to_user set
     * to "2".
     */
    private val fromBob = JSONObject()
        .put("message_list", JSONArray().put(chatMessage("90", "2", "Bob Jones", "Are you there?")))
        .put("to_user", "2")

    @Before
    fun setUp() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
    }

    /**
     * Hands a push with this title and data to the app's installed received handler, as on
     * arrival.
     */
    private fun received(title: String, data: JSONObject?) =
        installedHandler<OneSignal.NotificationReceivedHandler>("mNotificationReceivedHandler")
            .notificationReceived(push(title, data))

    /**
     * Opens a push through the installed opened handler and returns the intent it started from the
     * application context, or null if none was started.
     */
    private fun opened(title: String, data: JSONObject?): Intent {
        installedHandler<OneSignal.NotificationOpenedHandler>("mNotificationOpenedHandler")
            .notificationOpened(OSNotificationOpenResult().also { it.notification = push(title, data) })
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun aReceivedMessageAppearsInTheOpenChat() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("fromId", "2").putExtra("name", "Bob Jones")
        // Opens the chat with user 2, which first loads two messages.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.recycler_view_chat)
        waitUntil { list.adapter!!.itemCount == 2 }

        received("Message", fromBob)

        // The pushed message must become the third item, and its text is read from row 0.
        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Are you there?"), texts(row(list, 0)).take(1))
    }

    @Test
    fun receivedPushesBadgeTheDashboardTabsOrReloadTheNotifications() {
        // Carol has no unread notifications or messages, so the home tab adds no badges of its own
        signInAs("3", "Carol White", "carol@example.com")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // A like push badges the notifications tab and a message push the chat tab; each badge
        // list must hold exactly one entry.
        received("Like", JSONObject().put("post_id", "2"))
        received("Message", fromBob)
        waitUntil { dashboard.notibadges!!.size == 1 && dashboard.chatbadges!!.size == 1 }

        // Opening the tab clears its badge, and user 3 has no notifications, so the no-data view
        // shows.
        dashboard.findViewById<View>(R.id.action_notifi).performClick()
        waitUntil { dashboard.findViewById<View>(R.id.ll_no_data)?.visibility == View.VISIBLE }
        assertEquals(0, dashboard.notibadges!!.size)
        // Adds a comment by user 2 on post 2 on the server, then pushes it while the tab is open.
        // The tab reloads to show it and adds no badge.
        stand("usercommentpost", "userId" to "2", "post_id" to "2", "comment" to "Hope it eases")
        received("Comment", JSONObject().put("post_id", "2"))

        val list = dashboard.findViewById<RecyclerView>(R.id.recycler_view_notification)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(listOf("Bob Jones commented on your post"), texts(row(list, 0)).take(1))
        assertEquals(0, dashboard.notibadges!!.size)
    }

    @Test
    fun anOpenedMessageOpensTheChatAndOtherTitlesTheNotifications() {
        // A message push opens ChatActivity with the sender's id as fromId.
        val chat = opened("Message", fromBob)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("2", chat.getStringExtra("fromId"))

        // Any other title starts DashboardActivity. Built from that intent, it selects the
        // notifications item and loads user 1's five notifications.
        val dashboardIntent = opened("Like", JSONObject().put("post_id", "3"))
        assertEquals(DashboardActivity::class.java.name, dashboardIntent.component!!.className)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, dashboardIntent).setup().get()
        assertEquals(R.id.action_notifi, dashboard.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        waitUntil { dashboard.findViewById<RecyclerView>(R.id.recycler_view_notification)?.adapter?.itemCount == 5 }
    }
}
