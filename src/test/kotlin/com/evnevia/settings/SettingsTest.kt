/*
 * Robolectric tests of the dashboard's settings tab, run against TestBackend with user "1" signed
 * in. setUp calls TestBackend.reset first and signInAs after it, so every test starts signed in on
 * a freshly reset backend. Each test starts from openSettings and then checks what a tap leaves
 * behind. It reads started intents from the activity's shadow, saved values through
 * loadPreferences, the latest MaterialDialog, toasts, and the SMS requests that TestBackend.server
 * recorded. Results that arrive later than the tap are polled with waitUntil rather than asserted
 * at once.
 */
package com.evnevia.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.signInAs
import com.evnevia.util.loadPreferences
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.ImageFragment
import com.evnevia.view.login.LoginActivity
import com.evnevia.view.login.SupportActivity
import com.evnevia.view.profile.EditProfleActivity
import com.evnevia.view.settings.SettingsFragment
import com.evnevia.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.suke.widget.SwitchButton
import com.wafflecopter.multicontactpicker.ContactResult
import com.wafflecopter.multicontactpicker.MultiContactPickerActivity
import com.wafflecopter.multicontactpicker.PhoneNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Opens the dashboard as a login leaves it and taps the settings tab. */
fun openSettings(): DashboardActivity {
    val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    // Setting selectedItemId acts like a tap on that item and runs the navigation's selection
    // listener, which is what swaps the fragment.
    activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_settings
    // The swap is checked by what the container holds, so callers get the activity only once
    // SettingsFragment is in place.
    waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment }
    return activity
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
    }

    @Test
    fun showsTheNameAndTheSwitchTurnsNotificationsOff() {
        val activity = openSettings()
        assertEquals("Alice Smith", activity.findViewById<TextView>(R.id.txt_name).text.toString())
        val switch = activity.findViewById<SwitchButton>(R.id.switch_button)
        assertTrue(switch.isChecked)

        switch.toggle()

        // The preference changes after the toggle's work finishes, so it is polled. "0" is the off
        // value; the switch was checked before the toggle.
        waitUntil { loadPreferences(app, "is_notification") == "0" }
    }

    @Test
    fun nameRowAvatarFeedbackAndHelpOpenTheirScreens() {
        val activity = openSettings()
        // The shadow queues started intents and nextStartedActivity takes the oldest, so the
        // checks below must follow the clicks in the same order.
        val shadow = shadowOf(activity)

        activity.findViewById<android.view.View>(R.id.ll_name).performClick()
        assertEquals(EditProfleActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        activity.findViewById<TextView>(R.id.txt_leave_feedback).performClick()
        val mail = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        activity.findViewById<TextView>(R.id.txt_help).performClick()
        val help = shadow.nextStartedActivity
        assertEquals(SupportActivity::class.java.name, help.component!!.className)
        // Only the end of the help URL is checked, so the host part can vary with where the
        // backend runs.
        assertTrue(help.getStringExtra("URL")!!.endsWith("/app/help-topics.html"))

        activity.findViewById<android.view.View>(R.id.iv_user_image).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ImageFragment }
    }

    @Test
    fun inviteFriendsSendsTheChosenNumbersBySms() {
        // The permission is granted before the screen opens, so tapping invite goes straight to
        // the contact picker instead of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = openSettings()

        activity.findViewById<TextView>(R.id.txt_invite_frnds).performClick()

        // The picker is started for result. receiveResult below answers under the same intent,
        // which is how the screen gets the chosen contacts.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MultiContactPickerActivity::class.java.name, picker.intent.component!!.className)
        // One number has a space and one has none. The assertion below expects "5550101,5550102",
        // so spaces are dropped and the numbers are joined by commas in the order they were
        // picked.
        val chosen = arrayListOf(
            ContactResult("Eve", arrayListOf(PhoneNumber("555 0101"))),
            ContactResult("Frank", arrayListOf(PhoneNumber("5550102")))
        )
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("extra_result_selection", chosen))

        waitUntil { TestBackend.server.sentSms().isNotEmpty() }
        val sms = TestBackend.server.sentSms()[0]
        assertEquals("5550101,5550102", sms["to"])
        assertEquals("Alice Smith", sms["from"])
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invitation sent successfully" }
    }

    @Test
    fun logoutAsksThenClearsTheUserAndReturnsToLogin() {
        val activity = openSettings()

        val logout = activity.findViewById<TextView>(R.id.txt_logout)
        logout.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<android.view.View>(R.id.md_button_negative).performClick()
        // The negative button cancels: the saved user id stays "1" and no screen is started.
        assertEquals("1", loadPreferences(app, "userId"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        logout.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(activity.getString(R.string.str_logout_txt), dialog.findViewById<TextView>(R.id.md_text_message).text.toString())
        dialog.findViewById<android.view.View>(R.id.md_button_positive).performClick()

        // Confirming clears the saved user id and name, which loadPreferences then reads as empty
        // strings. It also opens LoginActivity and finishes the dashboard.
        assertEquals("", loadPreferences(app, "userId"))
        assertEquals("", loadPreferences(app, "name"))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
