/*
 * Robolectric tests for the friends list reached from settings through the top-level
 * openFriends(), which opens MyFreindsListFragment and waits until its first row is bound. The
 * tests cover filtering through the search box and where a row tap and its chat icon lead. They
 * also check that recreating the view lists each friend once and that leaving before the answer
 * throws nothing. The last checks that a reused row takes its picture from its own friend's data.
 */
package com.evnevia.settings

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.chat.stand
import com.evnevia.crashesDuring
import com.evnevia.signInAs
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.OtherProfileViewActivity
import com.evnevia.view.settings.MyFreindsListFragment
import com.evnevia.view.settings.SettingsFragment
import com.evnevia.waitForAnswers
import com.evnevia.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Taps "My friends" on the settings tab and waits for the list from the stand-in. */
fun openFriends(): Pair<DashboardActivity, RecyclerView> {
    val activity = openSettings()
    activity.findViewById<TextView>(R.id.txt_my_frnds).performClick()
    // The fragment is replaced asynchronously, so the list is looked up only once it is in place.
    waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MyFreindsListFragment }
    val list = activity.findViewById<RecyclerView>(R.id.recycler_view_name)
    // findViewHolderForAdapterPosition returns null until the list has an adapter and has laid out
    // row 0, so this waits for the first friend to be shown.
    waitUntil { list.findViewHolderForAdapterPosition(0) != null }
    return activity to list
}

@RunWith(RobolectricTestRunner::class)
class MyFriendsTest {
    @Before
    fun setUp() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
    }

    @Test
    fun listsTheFriendsAndTheSearchBoxFiltersThem() {
        val (activity, list) = openFriends()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Bob Jones", row.findViewById<TextView>(R.id.tv_search_name).text.toString())

        val search = activity.findViewById<EditText>(R.id.edt_search)
        // The filter runs as the text changes, with no extra wait; an upper-case query still
        // matches, so matching ignores case.
        search.setText("car")
        assertEquals(0, list.adapter!!.itemCount)
        search.setText("")
        assertEquals(1, list.adapter!!.itemCount)
        search.setText("JON")
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aRowOpensTheProfileAndTheChatIconTheChat() {
        val (activity, list) = openFriends()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView

        // A row tap opens OtherProfileViewActivity for that friend's id.
        row.performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(OtherProfileViewActivity::class.java.name, profile.component!!.className)
        assertEquals("2", profile.getStringExtra("userId"))

        // The chat icon on the same row opens ChatActivity with that friend's id as fromId and the
        // name.
        row.findViewById<android.view.View>(R.id.iv_add_friend).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("2", chat.getStringExtra("fromId"))
        assertEquals("Bob Jones", chat.getStringExtra("name"))
    }

    @Test
    fun theListMadeAgainShowsEachFriendOnce() {
        val (activity, _) = openFriends()
        val friends = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        // its view made again, as a return from the back stack makes it: the friends are asked for again
        activity.supportFragmentManager.beginTransaction().detach(friends).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(friends).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_name)
        waitUntil { list.adapter != null }
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun leavingBeforeTheFriendsAnswerIsNoCrash() {
        val activity = openSettings()
        val crashes = crashesDuring {
            // While TestBackend.server's monitor is held, the list's answer waits, so the back
            // button returns to SettingsFragment before the answer lands.
            synchronized(TestBackend.server) { // the user goes back before the list answers
                activity.findViewById<TextView>(R.id.txt_my_frnds).performClick()
                waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MyFreindsListFragment }
                activity.findViewById<android.view.View>(R.id.img_back).performClick()
                waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment }
            }
            waitForAnswers()
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun aRecycledRowOfAFriendWithoutGenderKeepsNoOtherPicture() {
        // Carol's request accepted; Gina, signed up without a gender, is a friend too
        stand("updateconnectionstatus", "userId" to "1", "from_id" to "3", "status" to "1")
        // The new user's id is read from the userregister answer, because the next two requests
        // need it.
        val gina = stand("userregister", "fname" to "Gina", "lname" to "Lee", "email" to "gina@example.com",
            "password" to "gina1234", "is_social" to "0").getAsJsonObject("userDetail")["id"].asString
        stand("useraddconnection", "userId" to "1", "otherUserId" to gina)
        stand("updateconnectionstatus", "userId" to gina, "from_id" to "1", "status" to "1")
        val (activity, list) = openFriends()
        val search = activity.findViewById<EditText>(R.id.edt_search)
        // Returns row 0's holder only when it shows the given name, so the waits below see the
        // filtered result and not the previous row.
        fun shown(name: String) = list.findViewHolderForAdapterPosition(0)
            ?.takeIf { it.itemView.findViewById<TextView>(R.id.tv_search_name).text.toString() == name }
        // Compares pictures by constant state, which drawables loaded from the same resource
        // share.
        fun picture(row: RecyclerView.ViewHolder) = row.itemView.findViewById<ImageView>(R.id.iv_search_profile).drawable.constantState

        search.setText("carol")
        waitUntil { shown("Carol White") != null }
        val row = shown("Carol White")!!
        assertEquals(ContextCompat.getDrawable(activity, R.drawable.girl)!!.constantState, picture(row))
        search.setText("gina")
        waitUntil { shown("Gina Lee") != null }
        // assertSame proves the filter reused the same ViewHolder, whose image view still held the
        // previous friend's picture; a friend without a gender must get the boy drawable and not
        // keep that picture.
        assertSame(row, shown("Gina Lee"))
        assertEquals(ContextCompat.getDrawable(activity, R.drawable.boy)!!.constantState, picture(row))
    }
}
