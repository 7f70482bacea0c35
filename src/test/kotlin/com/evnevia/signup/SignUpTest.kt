/*
 * Robolectric tests of the sign-up screen against TestBackend, which is reset before each test.
 * They cover sign-up by form, Google and Facebook, field errors, the terms and privacy pages, and
 * a refused location request. open reaches SignUpActivity as a user does: it taps txt_sign_up on
 * LoginActivity and builds the screen from the intent that tap started. fill writes the five form
 * fields in a fixed order and presses sign up. agreeOpensTheProfile waits for the agree dialog,
 * confirms it, and checks that EditProfleActivity starts with from set to "signUp". It returns
 * that intent so a test can build the profile screen from it.
 */
package com.evnevia.signup

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.login.clickPositive
import com.evnevia.login.dialogTexts
import com.evnevia.login.googleSignsIn
import com.evnevia.login.latestDialog
import com.evnevia.util.loadPreferences
import com.evnevia.util.loadPreferencesBool
import com.evnevia.util.savePreferences
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.login.LoginActivity
import com.evnevia.view.login.SupportActivity
import com.evnevia.view.profile.EditProfleActivity
import com.evnevia.view.signup.SignUpActivity
import com.evnevia.waitUntil
import com.facebook.login.FacebookHost
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.experimental.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ApiProvider

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() { TestBackend.reset() }

    /** The sign-up screen as the login screen's txt_sign_up opens it. */
    private fun open(): SignUpActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.txt_sign_up).performClick()
        // Building from the started intent hands over whatever extras the login screen put in it.
        return Robolectric.buildActivity(SignUpActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    private fun fill(a: Activity, vararg values: String) {
        // zip stops at the shorter list, so passing fewer values leaves the later fields as they
        // were. Fields that do get a value are overwritten on each call.
        listOf(R.id.edt_first_name, R.id.edt_last_name, R.id.edt_email_sign_up, R.id.edt_password_sign_up, R.id.edt_confirm_password)
            .zip(values).forEach { (id, v) -> a.findViewById<EditText>(id).setText(v) }
        a.findViewById<View>(R.id.btn_sign_up).performClick()
    }

    /** The agree dialog after a sign-up, its button, then EditProfleActivity in sign-up mode. */
    private fun agreeOpensTheProfile(a: Activity): Intent {
        waitUntil { dialogTexts().contains(app.getString(R.string.str_agree)) }
        clickPositive()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(EditProfleActivity::class.java.name, next.component!!.className)
        assertEquals("signUp", next.getStringExtra("from"))
        return next
    }

    @Test
    fun signUpAgreesThenTheProfileNextOpensTheDashboard() {
        // With a location already saved, the screen does not ask for it. The sign-up sends these
        // coordinates, which the userLocation check below reads back.
        savePreferences(app, "latitude", "40.71")
        savePreferences(app, "longitude", "-74.0")
        val a = open()
        fill(a, "Erin", "Ray", "erin@example.com", "erin1234", "erin1234")
        val profile = Robolectric.buildActivity(EditProfleActivity::class.java, agreeOpensTheProfile(a)).setup().get()
        // The backend numbers users with one counter shared by the seed and new sign-ups, so this
        // id depends on how many users the seed holds.
        assertEquals("5", loadPreferences(app, "userId"))
        assertEquals("Erin Ray", loadPreferences(app, "name"))
        // Index 0 is the latitude. The small tolerance only absorbs rounding from the text round
        // trip.
        assertEquals(40.71, TestBackend.server.userLocation("5")!![0], 1e-9)
        profile.findViewById<View>(R.id.tv_next).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertEquals(true, loadPreferencesBool(app, "showInvite"))

        // an interest saved as the interests page saves it, then Settings' name row: the new user's profile
        // (signed up without a birthdate) shows, with the interest and no error dialog
        val asthma = DataProvider.InsertMedicalRequest().apply { userId = "5"; medicalConditions = listOf(DataProvider.MedicalDetail("", "Asthma")) }
        // runBlocking waits for the call's answer, so the interest is stored before the profile
        // screen below loads it.
        runBlocking { ApiProvider.provideApi().insertMedicalCondition(asthma).await() }
        // The activity is built without an intent, so there is no "from" extra. This is the
        // profile as the settings name row opens it.
        val edit = Robolectric.buildActivity(EditProfleActivity::class.java).setup().get()
        val chips = edit.findViewById<ViewGroup>(R.id.fbl_edit_profile)
        // Interests load after the screen starts, so the chip list is polled until it holds
        // exactly one chip, titled Asthma.
        waitUntil { chips.childCount == 1 && chips.getChildAt(0).findViewById<TextView>(R.id.txt_title).text.toString() == "Asthma" }
        assertEquals("Erin Ray", edit.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("erin@example.com", edit.findViewById<TextView>(R.id.txt_email).text.toString())
        assertFalse(dialogTexts().contains(app.getString(R.string.str_fail)))
    }

    @Test
    fun fieldChecksAndATakenEmail() {
        val a = open()
        fun error(id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()
        // Each call breaks one field, so each error can be tied to its layout. Here the first name
        // is empty.
        fill(a, "", "Ray", "erin@example.com", "erin1234", "erin1234")
        assertEquals(app.getString(R.string.val_val_first_name), error(R.id.input_layout_first_name))
        // The address has no dot after the at sign, which the screen rejects as an invalid email.
        fill(a, "Erin", "Ray", "erin@example", "erin1234", "erin1234")
        assertEquals(app.getString(R.string.val_valid_email), error(R.id.input_layout_email))
        fill(a, "Erin", "Ray", "erin@example.com", "erin1234", "erin12345")
        assertEquals(app.getString(R.string.val_val_pass_conf), error(R.id.input_layout_confirm_password))
        // This is a valid form with an address the backend already knows. The toast shows the
        // backend's conflict message.
        fill(a, "Erin", "Ray", "bob@example.com", "erin1234", "erin1234")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Email already exists" }
    }

    @Test
    fun googleSignUpRegistersTheAccount() {
        val a = open()
        a.findViewById<View>(R.id.img_google).performClick()
        googleSignsIn(a, "gina@example.com", "Gina Lee", "g-9")
        agreeOpensTheProfile(a)
        assertEquals("Gina Lee", loadPreferences(app, "name"))
    }

    @Test
    fun facebookSignUpRegistersTheProfile() {
        val a = open()
        a.findViewById<View>(R.id.img_fb).performClick()
        // Completes the login the tap started, then serves this JSON as the Graph /me answer. The
        // saved name joins first_name and last_name.
        FacebookHost.logIn(a, """{"id":"fb-9","first_name":"Finn","last_name":"Moe","email":"finn@example.com"}""")
        agreeOpensTheProfile(a)
        assertEquals("Finn Moe", loadPreferences(app, "name"))
    }

    @Test
    fun termsAndPrivacyCarryTheirOwnTitles() {
        val a = open()
        for ((id, title, page) in listOf(Triple(R.id.txt_terms, "Terms of Use", "eula_sickshare.html"),
                Triple(R.id.txt_privacy, "Privacy Policy", "privacy_policy_sickshare.html"))) {
            a.findViewById<View>(id).performClick()
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(SupportActivity::class.java.name, intent.component!!.className)
            assertEquals(title, intent.getStringExtra("TITLE"))
            assertEquals(true, intent.getStringExtra("URL")!!.endsWith(page))
        }
    }

    @Test
    fun aRefusedLocationTakesTheLocationProgressOffTheScreen() {
        val a = open()
        // no location saved yet: the screen asks for it, and the user refuses
        val ask = shadowOf(a).lastRequestedPermission
        // Every requested permission is answered PERMISSION_DENIED. The screen then shows the
        // location message, and its progress dialog must close.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(dialogTexts().contains(app.getString(R.string.str_location)))
        waitUntil { latestDialog() == null }
    }
}
