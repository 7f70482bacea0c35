/*
 * Robolectric tests for the change-password screen, which setUp opens from settings into
 * fragment_container before each test. submit() fills the current, new and confirm fields and taps
 * submit. error() reads the message a TextInputLayout shows and gives null when there is none. One
 * test checks the server's answers to a real change; the other checks that the field rules stop
 * bad input before any answer.
 */
package com.evnevia.settings

import android.widget.EditText
import android.widget.TextView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.signInAs
import com.evnevia.view.changePassword.ChangePasswordFragment
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.waitUntil
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    private lateinit var activity: DashboardActivity

    @Before
    fun setUp() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
        activity = openSettings()
        activity.findViewById<TextView>(R.id.txt_change_pass).performClick()
        // The fragment is replaced asynchronously, so setUp returns only once it is in place.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ChangePasswordFragment }
    }

    private fun submit(current: String, new: String, confirm: String) {
        activity.findViewById<EditText>(R.id.edt_current_password).setText(current)
        activity.findViewById<EditText>(R.id.edt_new_password).setText(new)
        activity.findViewById<EditText>(R.id.edt_con_password).setText(confirm)
        activity.findViewById<TextView>(R.id.btn_submit_change_pass).performClick()
    }

    private fun error(layout: Int) = activity.findViewById<TextInputLayout>(layout).error?.toString()

    @Test
    fun changesThePasswordAndShowsTheServersAnswer() {
        submit("alice123", "newpass1", "newpass1")
        // The success toast carries the server's message; after the change, the old password is
        // refused with the server's own wording.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Password changed successfully" }

        // the old one no longer holds
        submit("alice123", "other12", "other12")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Old password is incorrect" }
    }

    @Test
    fun theThreeFieldsAreCheckedBeforeAnyCall() {
        submit("", "newpass1", "newpass1")
        assertEquals(activity.getString(R.string.val_pass), error(R.id.input_layout_current_password))

        // Each submit runs the checks again from the top, so a filled current field clears its
        // earlier error before the new field is checked.
        submit("alice123", "", "newpass1")
        assertEquals(null, error(R.id.input_layout_current_password))
        assertEquals(activity.getString(R.string.val_conf_pass), error(R.id.input_layout_new_password))

        // An empty confirm field gets the same message as an empty new field, but on its own
        // layout.
        submit("alice123", "newpass1", "")
        assertEquals(activity.getString(R.string.val_conf_pass), error(R.id.input_layout_con_password))

        submit("alice123", "newpass1", "newpass2")
        // Mismatched passwords get their own message on the confirm field.
        assertEquals(activity.getString(R.string.val_val_pass_conf), error(R.id.input_layout_con_password))
        waitUntil { true }
        // No toast at all after pending work runs shows that no request was answered during these
        // checks.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
