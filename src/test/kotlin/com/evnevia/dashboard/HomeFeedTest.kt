/*
 * Covers the home feed as seen by the signed-in user: post rows with like and comment counts, the
 * search filter, liking, reporting and blocking, and navigation to the author's profile and the
 * post detail. Each test resets the server first, so the feed always starts from the same three
 * posts. Several assertions open a second dashboard with aliceDashboard() and read the feed again
 * from the server, which shows that a change was stored and not only drawn in the list.
 */
package com.evnevia.dashboard

import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.view.dashboard.DetailsFragment
import com.evnevia.view.dashboard.HomeFragment
import com.evnevia.view.dashboard.OtherProfileViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun theFeedShowsPostsWithCountsAndTheFilterNarrowsThem() {
        val activity = aliceDashboard()
        // The expected order is the order in which the server returns user 1's feed.
        assertEquals(listOf("Spring pollen", "Cold mornings", "Cycling with diabetes"), titles(activity))
        val cycling = row(activity, "Cycling with diabetes")
        // The row formats its counts differently: "(1)" for likes and "Comments (1)" for comments,
        // while "Liked" marks a post the signed-in user has already liked.
        assertEquals("(1)", cycling.text(R.id.tv_like_count))
        assertEquals("Comments (1)", cycling.text(R.id.tv_comment_count))
        assertEquals("Liked", cycling.text(R.id.tv_like))
        assertEquals("Bob Jones", cycling.text(R.id.tv_post_username))

        // "stretch" appears in no title yet still matches "Cold mornings", so the filter searches
        // beyond titles; clearing the text brings all three posts back.
        activity.findViewById<EditText>(R.id.edt_search).setText("stretch")
        settle()
        assertEquals(listOf("Cold mornings"), titles(activity))
        activity.findViewById<EditText>(R.id.edt_search).setText("")
        settle()
        assertEquals(3, titles(activity).size)
    }

    @Test
    fun aPostIsLikedOnce() {
        val activity = aliceDashboard()
        row(activity, "Cold mornings").findViewById<android.view.View>(R.id.rl_like).performClick()
        waitFor { row(activity, "Cold mornings").text(R.id.tv_like) == "Liked" }
        assertEquals("(1)", row(activity, "Cold mornings").text(R.id.tv_like_count))
        // A second tap on a liked post must not add a like; settle(2000) gives any request time to
        // return before the count is read again.
        row(activity, "Cold mornings").findViewById<android.view.View>(R.id.rl_like).performClick()
        settle(2000)
        assertEquals("(1)", row(activity, "Cold mornings").text(R.id.tv_like_count))
        // the stand-in counted one like
        assertEquals("(1)", row(aliceDashboard(), "Cold mornings").text(R.id.tv_like_count))
    }

    @Test
    fun reportAndBlockTakeThePostOutOfTheFeed() {
        val activity = aliceDashboard()
        row(activity, "Cold mornings").findViewById<android.view.View>(R.id.iv_options).performClick()
        latestDialog().findViewById<android.view.View>(R.id.rl_report).performClick()
        // Reporting hides only the reported post, whereas blocking the author of "Cycling with
        // diabetes" below removes every post by that author, leaving one.
        press(WhichButton.POSITIVE) // the confirmation
        waitFor { "Cold mornings" !in titles(activity) }

        row(activity, "Cycling with diabetes").findViewById<android.view.View>(R.id.iv_options).performClick()
        latestDialog().findViewById<android.view.View>(R.id.rl_block).performClick()
        press(WhichButton.POSITIVE)
        waitFor { titles(activity) == listOf("Spring pollen") }
        // Clearing the search rebuilds the rows from the full list, so the removed posts must be
        // gone from that list too, not just from the rows shown.
        activity.findViewById<EditText>(R.id.edt_search).setText("") // an emptied search shows them no more
        settle()
        assertEquals(listOf("Spring pollen"), titles(activity))
        // the next feed holds none of Bob's posts (nor the reported one)
        assertEquals(listOf("Spring pollen"), titles(aliceDashboard()))
    }

    @Test
    fun theAuthorsNameOpensTheProfileAndARowTheDetail() {
        val activity = aliceDashboard()
        row(activity, "Cycling with diabetes").findViewById<android.view.View>(R.id.ll_tap).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OtherProfileViewActivity::class.java.name, started.component!!.className)
        // ll_tap opens the author's profile with the author's id as userId, while a tap elsewhere
        // on the row opens DetailsFragment.
        assertEquals("2", started.getStringExtra("userId"))

        row(activity, "Cycling with diabetes").performClick()
        waitFor { current(activity) is DetailsFragment }
        assertEquals("Cycling with diabetes", activity.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun theFeedComesBackAfterADetail() {
        val activity = aliceDashboard()
        activity.findViewById<EditText>(R.id.edt_search).setText("pollen")
        settle()
        row(activity, "Spring pollen").performClick()
        waitFor { current(activity) is DetailsFragment }
        activity.findViewById<android.view.View>(R.id.img_back).performClick()
        // Coming back from the detail keeps the typed filter, so only the matching post is shown,
        // and the activity is not finishing.
        waitFor { current(activity) is HomeFragment && titles(activity) == listOf("Spring pollen") }
        assertFalse(activity.isFinishing)
        // the search still filters the list it came back to
        activity.findViewById<EditText>(R.id.edt_search).setText("")
        settle()
        assertEquals(3, titles(activity).size)
    }
}
