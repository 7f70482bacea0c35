/*
 * Drives the dashboard's post detail screen under Robolectric. Each test resets TestBackend, opens
 * a post's detail by clicking its feed row, acts through the detail's views, and advances the main
 * looper with settle and waitFor so server replies and fragment changes can land. The shared
 * screen helpers find rows, the current fragment and dialogs. Results are checked in the detail
 * card, its comment list, toasts, dialog texts and the feed shown after going back. The last test
 * holds the server's lock while the activity is recreated, so the like's reply reaches a replaced
 * activity, and crashesDuring must collect nothing.
 */
package com.evnevia.dashboard

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.crashesDuring
import com.evnevia.login.dialogTexts
import com.evnevia.signInAs
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.DetailsFragment
import com.evnevia.view.dashboard.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    @Before
    fun setUp() {
        // Puts the server data back to its start, since these tests add comments and likes and
        // report and block, and later assertions count on the first state, such as one comment on
        // a post.
        TestBackend.reset()
    }

    /**
     * Opens the dashboard signed in as user 1 with its feed loaded, clicks the row with this title
     * and waits until the container holds DetailsFragment; settle then lets the detail fill in. If
     * no laid-out row has the title, row throws NoSuchElementException.
     */
    private fun detailOf(title: String): DashboardActivity {
        val activity = aliceDashboard()
        row(activity, title).performClick()
        waitFor { current(activity) is DetailsFragment }
        settle()
        return activity
    }

    /** The feed's row of the title: the text of its view of the id, null while no row holds it. */
    private fun DashboardActivity.feedRow(title: String, id: Int) = rows(this).firstOrNull { it.text(R.id.tv_title) == title }?.text(id)

    /**
     * Reads tv_dec of each child of recycler_view. Only laid-out children are counted, so the
     * sizes compared in waitFor are the sizes of rows on screen, not the adapter's count.
     */
    private fun DashboardActivity.comments() =
        findViewById<RecyclerView>(R.id.recycler_view).let { list -> (0 until list.childCount).map { list.getChildAt(it).text(R.id.tv_dec) } }

    @Test
    fun theDetailShowsThePostTakesACommentAndGoesBack() {
        val activity = detailOf("Cycling with diabetes")
        val card = activity.findViewById<View>(R.id.details_card)
        assertEquals("Keeping my sugar steady on long rides: snacks every 45 minutes.", card.text(R.id.tv_dec))
        assertEquals(listOf("Great tip, thanks!"), activity.comments())

        // With the field empty, the toast is read at once, without waitFor, so the check is made
        // on the device before any request; the list still holds one comment.
        activity.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("Please write a comment first", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edt_comment).setText("Me too")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        // Waits for the posted comment to be reloaded into the list. It must be the second row,
        // and the input must be cleared after sending.
        waitFor { activity.comments().size == 2 }
        assertEquals("Me too", activity.comments()[1])
        assertEquals("", activity.findViewById<EditText>(R.id.edt_comment).text.toString())

        // Going back must show the feed, with this post's comment count raised from one to two.
        activity.findViewById<View>(R.id.img_back).performClick()
        waitFor { current(activity) is HomeFragment && activity.feedRow("Cycling with diabetes", R.id.tv_comment_count) == "Comments (2)" }
    }

    @Test
    fun aSpaceOnlyCommentShowsTheServersMessage() {
        val activity = detailOf("Cold mornings")
        // Spaces alone pass the empty check above, so the text reaches the server; its refusal is
        // shown as a toast, which is why this waits instead of reading it at once.
        activity.findViewById<EditText>(R.id.edt_comment).setText("   ")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Comment is required" }
    }

    @Test
    fun aPostIsLikedOnceFromItsDetail() {
        val activity = detailOf("Cold mornings")
        activity.findViewById<View>(R.id.rl_like).performClick()
        waitFor { activity.findViewById<View>(R.id.details_card).text(R.id.tv_like) == "Liked" }
        assertEquals("1", activity.findViewById<View>(R.id.details_card).text(R.id.tv_like_count))
        // A second click must not add a like. After two seconds of looper time and a return to the
        // feed, the row's count still reads (1).
        activity.findViewById<View>(R.id.rl_like).performClick()
        settle(2000)
        activity.onBackPressed()
        waitFor { current(activity) is HomeFragment && activity.feedRow("Cold mornings", R.id.tv_like_count) == "(1)" }
    }

    @Test
    fun reportAndBlockFromTheDetail() {
        // Opens the card's menu, picks report, confirms, waits for the success dialog and
        // dismisses it with its positive button.
        var activity = detailOf("Cold mornings")
        activity.findViewById<View>(R.id.iv_card_comments).performClick()
        latestDialog().findViewById<View>(R.id.rl_report).performClick()
        press(WhichButton.POSITIVE)
        waitFor { dialogTexts().contains(activity.getString(R.string.success_post)) }
        press(WhichButton.POSITIVE)

        // detailOf builds a new dashboard, so activity is reassigned. Blocking the other post's
        // author and the earlier report together leave one post in the feed.
        activity = detailOf("Cycling with diabetes")
        activity.findViewById<View>(R.id.iv_card_comments).performClick()
        latestDialog().findViewById<View>(R.id.rl_block).performClick()
        press(WhichButton.POSITIVE)
        waitFor { dialogTexts().contains(activity.getString(R.string.success_block_user)) }
        press(WhichButton.POSITIVE)
        waitFor { current(activity) is HomeFragment && titles(activity) == listOf("Spring pollen") }
    }

    @Test
    fun aLikeAnsweredAfterTheDetailIsRecreatedIsHandled() {
        signInAs("1", "Alice Smith", "alice@example.com")
        // Built here, not through detailOf, so the ActivityController is kept: recreate needs it,
        // and get() then returns the new activity.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        waitFor { rows(dashboard.get()).isNotEmpty() }
        row(dashboard.get(), "Cold mornings").performClick()
        waitFor { current(dashboard.get()) is DetailsFragment }
        settle()
        assertEquals(emptyList<Throwable>(), crashesDuring {
            // While the lock is held the like request gets no answer. The click's progress dialog
            // is captured, and the activity is recreated before the lock is released. The reply
            // then comes back to the old activity, and the test passes if that dialog is dismissed
            // and no exception is collected.
            val progress = synchronized(TestBackend.server) {
                dashboard.get().findViewById<View>(R.id.rl_like).performClick()
                settle()
                latestDialog().also { dashboard.recreate() } // the phone is turned before the stand-in answers
            }
            waitFor { !progress.isShowing }
        })
    }
}
