/*
 * Drives ChatActivity as user 1 chatting with user 2, with the backend seeding two messages
 * between them. The tests check the list order, that opening the chat marks the messages read,
 * that a sent message appears and reaches the server, that empty or blank text adds nothing, and
 * that the picture opens the other profile.
 */
package com.evnevia.chat

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.signInAs
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.OtherProfileViewActivity
import com.evnevia.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @Before
    fun setUp() {
        TestBackend.reset()
        // Every test starts as user 1 with the seeded state, so the counts below assume exactly
        // two messages.
        signInAs("1", "Alice Smith", "alice@example.com")
    }

    private fun chatWithBob(): ChatActivity {
        // fromId names the chat partner, here user 2.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("fromId", "2").putExtra("name", "Bob Jones").putExtra("image", "")
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /**
     * The server lists the messages oldest first, so this gives the order in which they were sent.
     */
    private fun history() = stand("getallchartmessagebysender", "userId" to "1", "senderId" to "2")
        .getAsJsonArray("MessageList").map { it.asJsonObject["message"].asString }

    @Test
    fun theHistoryIsShownAndReadAndASentMessageAppearsAtTheBottom() {
        val chat = chatWithBob()
        val list = chat.findViewById<RecyclerView>(R.id.recycler_view_chat)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("Bob Jones", chat.findViewById<TextView>(R.id.tv_title).text.toString())
        // the reversed layout keeps position 0, the newest message, at the bottom
        assertEquals(listOf("Great, 40 miles today!"), texts(row(list, 0)).take(1))
        assertEquals(listOf("Hi Bob, how was the ride?"), texts(row(list, 1)).take(1))
        // Opening the chat must bring user 1's unread count for the first conversation on the
        // server down to zero.
        waitUntil { stand("getallchartmessage", "userId" to "1").getAsJsonArray("MessageList")[0].asJsonObject["unread_count"].asInt == 0 }

        chat.findViewById<EditText>(R.id.edtMessage).setText("See you on Sunday")
        chat.findViewById<View>(R.id.fabSendMessage).performClick()

        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("See you on Sunday"), texts(row(list, 0)).take(1))
        // The input field is cleared after a send.
        assertEquals("", chat.findViewById<EditText>(R.id.edtMessage).text.toString())
        assertEquals(listOf("Hi Bob, how was the ride?", "Great, 40 miles today!", "See you on Sunday"), history())
    }

    @Test
    fun anEmptyMessageIsNotSentAndThePictureOpensTheProfile() {
        val chat = chatWithBob()
        val list = chat.findViewById<RecyclerView>(R.id.recycler_view_chat)
        waitUntil { list.adapter!!.itemCount == 2 }

        // The first click is on an empty field and must change nothing; the counts at the end
        // cover both attempts.
        chat.findViewById<View>(R.id.fabSendMessage).performClick()
        // only blanks pass the button; the server refuses them and its message is shown
        chat.findViewById<EditText>(R.id.edtMessage).setText("   ")
        chat.findViewById<View>(R.id.fabSendMessage).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Message is required" }
        // Neither attempt added a row or a server message.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(2, history().size)

        chat.findViewById<View>(R.id.iv_chat_profile).performClick()
        val profile = shadowOf(chat).nextStartedActivity
        // The picture opens the partner's profile with that user's id as the userId extra.
        assertEquals(OtherProfileViewActivity::class.java.name, profile.component!!.className)
        assertEquals("2", profile.getStringExtra("userId"))
    }
}
