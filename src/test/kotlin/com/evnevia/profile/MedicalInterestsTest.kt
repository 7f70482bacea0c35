/*
 * Robolectric tests for the medical-interests screen, which EditProfleActivity opens in
 * fl_container from its interests row. openInterests() must run first: it builds the activity into
 * the shared edit field, waits for the profile chips, opens AddMedicalInterestsFragment and waits
 * for that screen's own chips. search() types a query, advances the main-looper clock past the
 * screen's delay and waits for the result rows, which row() and names() then find by their shown
 * names. Confirmation dialogs are accepted with okTheDialog().
 */
package com.evnevia.profile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.crashesDuring
import com.evnevia.signInAs
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.profile.AddMedicalInterestsFragment
import com.evnevia.view.profile.EditProfleActivity
import com.evnevia.waitForAnswers
import com.evnevia.waitUntil
import kotlinx.coroutines.experimental.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApiProvider
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MedicalInterestsTest {
    private lateinit var edit: EditProfleActivity
    /**
     * Label of the row that lets the user type an interest of their own; every search in these
     * tests ends with this row.
     */
    private val add = "Tap Here to add your interests if you couldn't find it"

    @Before
    fun signIn() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
    }

    /** The edit screen with its profile, then its interests row tapped. */
    private fun openInterests(): View {
        edit = Robolectric.buildActivity(EditProfleActivity::class.java).setup().get()
        // The profile chips appear only once the profile has loaded, and the interests row is
        // tapped only after that.
        waitUntil { chips(edit.findViewById(R.id.fbl_edit_profile)).isNotEmpty() }
        edit.findViewById<View>(R.id.ll_interest).performClick()
        waitUntil { edit.supportFragmentManager.findFragmentById(R.id.fl_container) is AddMedicalInterestsFragment }
        val screen = edit.supportFragmentManager.findFragmentById(R.id.fl_container)!!.view!!
        waitUntil { chips(screen.findViewById(R.id.fbl)).isNotEmpty() }
        return screen
    }

    private fun chips(box: ViewGroup): List<String> =
        (0 until box.childCount).map { box.getChildAt(it).findViewById<TextView>(R.id.txt_title).text.toString() }

    /**
     * Returns only rows the RecyclerView has laid out, not every adapter item; the tall-screen
     * qualifier keeps all result rows laid out.
     */
    private fun rows(screen: View): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view_medical)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * indexOf gives -1 for a name that is not shown, which makes the list lookup throw and fails
     * the test at once.
     */
    private fun row(screen: View, name: String) = rows(screen)[names(screen).indexOf(name)]

    private fun names(screen: View) = rows(screen).map { it.findViewById<TextView>(R.id.txt_name).text.toString() }

    /** Types into the search box (the screen asks the stand-in two seconds after a change) and waits for these rows. */
    private fun search(screen: View, text: String, expected: List<String>) {
        screen.findViewById<EditText>(R.id.edt_search_medical).setText(text)
        // Advances Robolectric's main-looper clock by two seconds, so delayed work posted after
        // the text change runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // isShown is also required, so rows left in a hidden list don't count as the answer.
        waitUntil { names(screen) == expected && screen.findViewById<View>(R.id.recycler_view_medical).isShown }
    }

    private fun okTheDialog() {
        waitUntil { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        // Clicks the MaterialDialog's positive button by the library's own view id.
        ShadowDialog.getLatestDialog().findViewById<View>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        waitUntil { true }
    }

    @Test
    fun pickedAndOwnInterestsAreSavedAndShownOnTheProfile() {
        val screen = openInterests()
        assertEquals(listOf("Asthma", "Migraine"), chips(screen.findViewById(R.id.fbl)))

        search(screen, "diab", listOf("Diabetes Type 1", "Diabetes Type 2", add))
        // Picking a search result adds its chip after the existing ones; a MaterialDialog then has
        // to be confirmed.
        row(screen, "Diabetes Type 2").performClick()
        waitUntil { chips(screen.findViewById(R.id.fbl)) == listOf("Asthma", "Migraine", "Diabetes Type 2") }
        okTheDialog()

        search(screen, "pollen", listOf(add))
        // With no match only the own-interest row is left. Its dialog starts with the search text,
        // which the test replaces before adding.
        row(screen, add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("pollen", dialog.findViewById<EditText>(R.id.edt_interest_value).text.toString())
        dialog.findViewById<EditText>(R.id.edt_interest_value).setText("Pollen allergy")
        dialog.findViewById<View>(R.id.btn_add).performClick()
        waitUntil { chips(screen.findViewById(R.id.fbl)).size == 4 }
        okTheDialog()

        // Saving asks for confirmation and then closes the fragment. The profile then lists all
        // four chips in the order they were added.
        screen.findViewById<View>(R.id.btn_save).performClick()
        okTheDialog()
        assertNull(edit.supportFragmentManager.findFragmentById(R.id.fl_container))
        waitUntil { chips(edit.findViewById(R.id.fbl_edit_profile)).size == 4 }
        assertEquals(listOf("Asthma", "Migraine", "Diabetes Type 2", "Pollen allergy"), chips(edit.findViewById(R.id.fbl_edit_profile)))
    }

    @Test
    fun atMostTenAndNoEmptyOwnInterest() {
        // Ten conditions with ids 1 to 10 and empty names are saved directly through the API, so
        // the screen opens already at its limit of ten chips.
        val ten = DataProvider.InsertMedicalRequest().apply {
            userId = "1"
            medicalConditions = (1..10).map { DataProvider.MedicalDetail(it.toString(), "") }
        }
        runBlocking { ApiProvider.provideApi().insertMedicalCondition(ten).await() }
        val screen = openInterests()
        assertEquals(10, chips(screen.findViewById(R.id.fbl)).size)

        search(screen, "lupus", listOf("Lupus", add))
        // An eleventh pick is refused with the str_interest_selection_exceed toast.
        row(screen, "Lupus").performClick()
        assertEquals(screen.context.getString(R.string.str_interest_selection_exceed), ShadowToast.getTextOfLatestToast())

        row(screen, add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // An own interest with empty text is refused with a toast, and the count stays at ten even
        // after pending work runs.
        dialog.findViewById<EditText>(R.id.edt_interest_value).setText("")
        dialog.findViewById<View>(R.id.btn_add).performClick()
        assertEquals(screen.context.getString(R.string.str_add_interest_validation), ShadowToast.getTextOfLatestToast())
        waitUntil { true }
        assertEquals(10, chips(screen.findViewById(R.id.fbl)).size)
    }

    @Test
    fun theScreenMadeAgainShowsTheSavedInterestsOnce() {
        openInterests()
        val interests = edit.supportFragmentManager.findFragmentById(R.id.fl_container)!!
        // its view made again, as a return from the back stack makes it: the profile is asked for again
        edit.supportFragmentManager.beginTransaction().detach(interests).commitNow()
        edit.supportFragmentManager.beginTransaction().attach(interests).commitNow()
        val chips = interests.view!!.findViewById<ViewGroup>(R.id.fbl)
        waitUntil { chips.childCount > 0 }
        assertEquals(listOf("Asthma", "Migraine"), chips(chips))
    }

    @Test
    fun leavingBeforeTheInterestsAnswerIsNoCrash() {
        edit = Robolectric.buildActivity(EditProfleActivity::class.java).setup().get()
        waitUntil { chips(edit.findViewById(R.id.fbl_edit_profile)).isNotEmpty() }
        // The test expects crashesDuring to return an empty list for everything run inside this
        // block.
        val crashes = crashesDuring {
            // While the monitor on TestBackend.server is held, server work that synchronizes on it
            // waits, so the fragment is popped before its profile answer can land.
            synchronized(TestBackend.server) { // the user goes back before the screen's profile answers
                edit.findViewById<View>(R.id.ll_interest).performClick()
                waitUntil { edit.supportFragmentManager.findFragmentById(R.id.fl_container) is AddMedicalInterestsFragment }
                edit.onBackPressed()
                waitUntil { edit.supportFragmentManager.findFragmentById(R.id.fl_container) == null }
            }
            waitForAnswers()
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
