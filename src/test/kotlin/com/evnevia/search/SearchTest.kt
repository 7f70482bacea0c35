/*
 * Robolectric tests for the dashboard's search tab, whose SearchFragment holds a ViewPager of two
 * child pages: a name list and an interest list. Setup resets TestBackend, signs in, opens the tab
 * and keeps the fragment in search. page<T>() then finds a page among its child fragments. Each
 * page reloads from the server whenever it is shown, so show() waits for a new adapter and not
 * merely for rows. Rows are found by their tv_search_name text.
 */
package com.evnevia.search

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.signInAs
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.OtherProfileViewActivity
import com.evnevia.view.search.SearchFragment
import com.evnevia.view.search.SearchInterestFragment
import com.evnevia.view.search.SearchNameFragment
import com.evnevia.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SearchTest {
    private lateinit var activity: DashboardActivity
    private lateinit var search: SearchFragment

    @Before
    fun openSearchTab() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
        activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.action_search).performClick()
        // The tab's fragment is replaced asynchronously, so it is read only after it is the one in
        // fragment_container.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is SearchFragment }
        search = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SearchFragment
    }

    /**
     * Returns the first child fragment of type T; first throws NoSuchElementException if the pager
     * has not created that page.
     */
    private inline fun <reified T : Fragment> page(): T = search.childFragmentManager.fragments.first { it is T } as T

    /**
     * Both pages use the recycler_view_name id, so the lookup is scoped to the given page's own
     * view.
     */
    private fun list(page: Fragment): RecyclerView = page.view!!.findViewById(R.id.recycler_view_name)

    /**
     * Searches only laid-out rows and throws NoSuchElementException if no row shows that name.
     */
    private fun row(page: Fragment, name: String): View {
        val rv = list(page)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_search_name).text.toString() == name }
    }

    private fun names(page: Fragment): List<String> {
        val rv = list(page)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_search_name).text.toString() }
    }

    private fun type(page: Fragment, text: String) {
        page.view!!.findViewById<EditText>(R.id.edt_search).setText(text)
        waitUntil { true }
    }

    /** Shows the page at index and waits for its new answer: each showing asks the stand-in again. */
    private fun show(page: Fragment, index: Int) {
        val before = list(page).adapter
        search.view!!.findViewById<ViewPager>(R.id.view_pager).currentItem = index
        // A fresh answer installs a new adapter, so comparing identity with the old adapter tells
        // the new list apart from rows already on screen.
        waitUntil { list(page).adapter !== before && list(page).childCount > 0 }
    }

    @Test
    fun listsTheOthersAndFiltersByNameAndInterest() {
        val byName = page<SearchNameFragment>()
        waitUntil { names(byName).size == 3 }
        assertEquals(listOf("Bob Jones", "Carol White", "Dave Brown"), names(byName))

        // The name filter narrows the list to matching rows, and clearing it brings back all
        // three.
        type(byName, "Bob")
        assertEquals(listOf("Bob Jones"), names(byName))
        type(byName, "")
        assertEquals(3, names(byName).size)

        val byInterest = page<SearchInterestFragment>()
        show(byInterest, 1)
        assertEquals(3, names(byInterest).size)
        // The interest page filters by interest, not by name: the query matches none of the names
        // yet leaves two rows.
        type(byInterest, "diabetes")
        assertEquals(listOf("Bob Jones", "Dave Brown"), names(byInterest))

        // back on the first page: the people once each
        show(byName, 0)
        assertEquals(listOf("Bob Jones", "Carol White", "Dave Brown"), names(byName))
    }

    @Test
    fun addFriendTurnsTheRowPendingAndRowsOpenChatOrProfile() {
        val byName = page<SearchNameFragment>()
        waitUntil { names(byName).size == 3 }
        val label = { row(byName, "Dave Brown").findViewById<TextView>(R.id.tv_search_add_friend).text.toString() }
        assertEquals("Add Friend", label())

        // Adding a friend turns that row's label to Pending and shows a MaterialDialog with the
        // str_conn_req message.
        row(byName, "Dave Brown").findViewById<View>(R.id.iv_add_friend).performClick()
        waitUntil { label() == "Pending" }
        assertEquals(activity.getString(R.string.str_conn_req),
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())

        // the stand-in keeps the request: the list asked again still shows it
        show(page<SearchInterestFragment>(), 1)
        // Showing the other page and then this one forces a reload, so Pending must come from data
        // the server saved, not from the old row.
        show(byName, 0)
        assertEquals("Pending", label())

        // For a user who is already a friend, the same icon opens ChatActivity with that user's id
        // as fromId and the name.
        row(byName, "Bob Jones").findViewById<View>(R.id.iv_add_friend).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("2", chat.getStringExtra("fromId"))
        assertEquals("Bob Jones", chat.getStringExtra("name"))

        // Tapping the row itself opens OtherProfileViewActivity with that user's id.
        row(byName, "Carol White").performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(OtherProfileViewActivity::class.java.name, profile.component!!.className)
        assertEquals("3", profile.getStringExtra("userId"))
    }

    @Test
    fun anAddFriendAnsweredAfterTheFilterChangedMarksItsOwnRow() {
        waitUntil { names(page<SearchNameFragment>()).size == 3 }
        val byInterest = page<SearchInterestFragment>()
        show(byInterest, 1)
        // While TestBackend.server's monitor is held, the add-friend answer cannot arrive. The
        // filter therefore runs first and moves the requested row from index 2 to index 1.
        synchronized(TestBackend.server) { // the answer comes after the filter has moved Dave to the second row
            row(byInterest, "Dave Brown").findViewById<View>(R.id.iv_add_friend).performClick()
            type(byInterest, "diabetes")
        }
        waitUntil { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        assertEquals(activity.getString(R.string.str_conn_req),
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
        // Only the requested user's row becomes Pending and the other row keeps Message, so the
        // answer is matched to the user and not to the position the row had when tapped.
        assertEquals(listOf("Message", "Pending"),
            listOf("Bob Jones", "Dave Brown").map { row(byInterest, it).findViewById<TextView>(R.id.tv_search_add_friend).text.toString() })
    }

    @Test
    fun aPageShownWithoutANetworkSaysSo() {
        waitUntil { names(page<SearchNameFragment>()).size == 3 }
        // Clearing the active network info makes the connectivity check find no network, so
        // switching pages shows the internet_check toast.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        search.view!!.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.internet_check) }
    }
}
