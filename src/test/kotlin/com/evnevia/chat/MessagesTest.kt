/*
 * Drives the dashboard's messages tab under Robolectric against the test server. Each test resets
 * the server and signs a user in before it builds the activity. dashboardOnMessages builds the
 * dashboard, taps the messages action and waits until MessagesFragment fills the container, so
 * most tests start from the conversation list. The tests check four things: a conversation row and
 * a friend row each start ChatActivity with the other user's id and name; an account with no data
 * shows the no-data views; leaving the friends list before its answer arrives raises nothing; and
 * a reused row shows its own unread count.
 */
package com.evnevia.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.crashesDuring
import com.evnevia.signInAs
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.chat.FriendsListFragment
import com.evnevia.view.chat.MessagesFragment
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.waitForAnswers
import com.evnevia.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * Returns only once the fragment swap has landed, because callers look up the messages list
     * straight after and the transaction does not happen at the click itself.
     */
    private fun dashboardOnMessages(): DashboardActivity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.action_message).performClick()
        waitUntil { dashboard.supportFragmentManager.findFragmentById(R.id.fragment_container) is MessagesFragment }
        return dashboard
    }

    @Test
    fun aConversationOpensTheChatAndStartChatListsTheFriends() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
        val dashboard = dashboardOnMessages()
        val list = dashboard.findViewById<RecyclerView>(R.id.recycler_view_messages)
        // The list fills from the server's answer, so the row count is polled rather than read
        // once; user 1 is expected to have exactly one conversation.
        waitUntil { list.adapter?.itemCount == 1 }
        val conversation = row(list, 0)
        // containsAll ignores order and any extra texts in the row; "1" is the conversation's
        // unread count, as the last test reads from tv_msg_count.
        assertTrue(texts(conversation).containsAll(listOf("Bob Jones", "Great, 40 miles today!", "1")))

        conversation.performClick()
        // nextStartedActivity takes the most recent recorded intent off the queue, so each click
        // is checked against its own intent and not an earlier one.
        val chat = shadowOf(dashboard).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The conversation row and the friend row must hand ChatActivity the same extras: the
        // other user's id as fromId and their display name as name.
        assertEquals("2", chat.getStringExtra("fromId"))
        assertEquals("Bob Jones", chat.getStringExtra("name"))

        dashboard.findViewById<View>(R.id.rl_start_chat).performClick()
        waitUntil { dashboard.supportFragmentManager.findFragmentById(R.id.fragment_container) is FriendsListFragment }
        val friends = dashboard.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
            .view!!.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { friends.adapter?.itemCount == 1 }
        val bob = row(friends, 0)
        assertEquals(listOf("Bob Jones"), texts(bob))

        bob.performClick()
        val chatWithFriend = shadowOf(dashboard).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chatWithFriend.component!!.className)
        assertEquals("2", chatWithFriend.getStringExtra("fromId"))
        assertEquals("Bob Jones", chatWithFriend.getStringExtra("name"))
    }

    @Test
    fun withoutConversationsOrFriendsNoDataIsShown() {
        TestBackend.reset()
        // User 4 has no conversations and no friends on the server, so both lists must fall back
        // to their ll_no_data view.
        signInAs("4", "Dave Brown", "dave@example.com", "Male")
        val dashboard = dashboardOnMessages()
        waitUntil { dashboard.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }

        dashboard.findViewById<View>(R.id.rl_start_chat).performClick()
        waitUntil { dashboard.supportFragmentManager.findFragmentById(R.id.fragment_container) is FriendsListFragment }
        val friends = dashboard.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view!!
        // The lookup goes through the friends fragment's own view, so the match is the friends
        // list's ll_no_data and not a view of the same id elsewhere in the dashboard.
        waitUntil { friends.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun theFriendsListLeftBeforeItsAnswerArrivesDoesNotCrash() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Drains the answers the dashboard requested at startup before the tab change, so later
        // waits concern only the requests made by this test.
        waitForAnswers()
        // The nullable lookup yields null before the messages tab exists, instead of throwing, so
        // the helper can be polled from the start.
        fun conversations() = dashboard.findViewById<RecyclerView?>(R.id.recycler_view_messages)?.adapter?.itemCount
        dashboard.findViewById<View>(R.id.action_message).performClick()
        waitUntil { conversations() == 1 }
        fun current() = dashboard.supportFragmentManager.findFragmentById(R.id.fragment_container)
        // crashesDuring gathers the throwables raised while its block runs; the test expects the
        // gathered list to be empty.
        val crashes = crashesDuring {
            // back to the messages while the friends' answer is held back
            synchronized(TestBackend.server) {
                // The whole round trip happens while the server's lock is held, so the friends
                // request made here is still unanswered when that fragment is left.
                dashboard.findViewById<View>(R.id.rl_start_chat).performClick()
                waitUntil { current() is FriendsListFragment }
                dashboard.findViewById<View>(R.id.ll_back).performClick()
                waitUntil { current() is MessagesFragment }
            }
            // Once the lock is released, the late friends answer reaches a fragment that is no
            // longer shown; it must neither throw nor disturb the messages list.
            waitForAnswers()
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // The conversation list still has its single row after the stray answer.
        assertEquals(1, conversations())
    }

    @Test
    fun aRecycledConversationRowShowsItsOwnUnreadCount() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
        // Adds a message sent by user 1 to user 3, which creates a second conversation; user 1
        // wrote it, so that conversation has nothing unread for user 1.
        stand("insertmessage", "userId" to "3", "senderId" to "1", "message" to "Hi Carol")
        val list = dashboardOnMessages().findViewById<RecyclerView>(R.id.recycler_view_messages)
        waitUntil { list.adapter?.itemCount == 2 }
        waitForAnswers()
        // Bob's conversation (1 unread) is bound to a row, which is then recycled for Carol's (all read)
        val adapter = list.adapter!!
        // One fresh holder is bound to position 1 and then rebound to position 0, which imitates
        // recycling without scrolling.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(1))
        adapter.bindViewHolder(holder, 1)
        assertEquals("1", holder.itemView.findViewById<TextView>(R.id.tv_msg_count).text.toString())
        adapter.bindViewHolder(holder, 0)
        // The empty count means binding must clear the text a previous binding set; a holder that
        // skipped this would still show "1".
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.tv_msg_count).text.toString())
    }
}
