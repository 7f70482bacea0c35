/*
 * Exercises the login screen, launched from the package's launch intent. The tests cover email
 * sign-in and its field checks, a timeout with retry, a password reset, Google and Facebook
 * sign-in, and the terms and privacy pages. They also cover tracking the app's foreground and
 * background state, and saving the last location and its address. Outcomes are read from saved
 * preferences, toasts, dialog texts and TestBackend.server, and from the activities the screen
 * starts. The started helper collects those by draining Robolectric's queue of started intents.
 */
package com.evnevia.login

import android.Manifest
import android.app.Activity
import android.location.Address
import android.location.Location
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.fcm.NotificationReceivedHandler
import com.evnevia.util.loadPreferences
import com.evnevia.util.loadPreferencesBool
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.login.LoginActivity
import com.evnevia.view.login.SupportActivity
import com.evnevia.waitUntil
import com.facebook.login.FacebookHost
import com.google.android.gms.common.PlayServicesHost
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.google.android.material.textfield.TextInputLayout
import com.onesignal.installedReceivedHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() { TestBackend.reset() }

    /**
     * Built from the launcher intent, so the activity gets the same intent as when it is opened
     * from the home screen.
     */
    private fun launch(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get() as LoginActivity

    private fun signIn(a: Activity, email: String, pass: String) {
        a.findViewById<EditText>(R.id.email_edit_text).setText(email)
        a.findViewById<EditText>(R.id.password_edit_text).setText(pass)
        a.findViewById<View>(R.id.btn_sign_in).performClick()
    }

    /** The screens the activity started since the last look (the permission request among them). */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className }.toList()

    /**
     * Polls because the login reply arrives asynchronously; each poll drains newly started
     * intents.
     */
    private fun dashboardOpened(a: Activity) = waitUntil { started(a).contains(DashboardActivity::class.java.name) }

    @Test
    fun loginSavesTheUserAndOpensTheDashboard() {
        // Coordinates saved before login are sent with it, so the server later holds latitude
        // 48.85 for user 1.
        savePrefs("latitude" to "48.85", "longitude" to "2.35")
        val a = launch()
        signIn(a, "alice@example.com", "alice123")
        dashboardOpened(a)
        // The user fields saved from the login reply, compared in the order of the keys listed.
        assertEquals(listOf("1", "Alice Smith", "alice@example.com", "Female", "1"),
            listOf("userId", "name", "email", "gender", "is_notification").map { loadPreferences(app, it) })
        // A fresh login sets showInvite, so the dashboard offers the invitation.
        assertTrue(loadPreferencesBool(app, "showInvite"))
        assertEquals(48.85, TestBackend.server.userLocation("1")!![0], 1e-9)
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fieldChecksAndServerMessage() {
        val a = launch()
        // Each bad field sets its TextInputLayout's error at once, with no waiting, so these
        // checks need no request.
        signIn(a, "alice@", "")
        assertEquals(app.getString(R.string.val_valid_email), a.findViewById<TextInputLayout>(R.id.email_text_input).error)
        signIn(a, "alice@example.com", "abc")
        assertEquals(app.getString(R.string.val_pass), a.findViewById<TextInputLayout>(R.id.password_text_input).error)
        // A well-formed address with a wrong password reaches the server. Its message comes back
        // as a toast, and the dashboard is never started.
        signIn(a, "alice@example.com", "wrong123")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid password" }
        assertTrue(DashboardActivity::class.java.name !in started(a))
    }

    @Test
    fun aTimeoutShowsTheRetryDialogWhoseRetryCallsAgain() {
        val a = launch()
        synchronized(TestBackend.server) { // the stand-in answers nothing while its lock is held
            signIn(a, "alice@example.com", "alice123")
            // Times out while the lock is still held, and waitUntil is given a longer limit for
            // the retry dialog to appear.
            waitUntil(20000) { dialogTexts().contains(app.getString(R.string.str_timeout)) }
        }
        // Retry is pressed after the lock is released, so the repeated request is answered and the
        // dashboard opens.
        clickPositive()
        dashboardOpened(a)
    }

    @Test
    fun forgotPasswordSendsTheEmailAndShowsTheAnswer() {
        val a = launch()
        a.findViewById<View>(R.id.txt_forgot_pass).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.email_forgot)!!.setText("bob@example.com")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for both the server's record and the toast, since either may come first; exactly
        // one request, for the entered address, must be recorded.
        waitUntil { TestBackend.server.passwordResetRequests().isNotEmpty() && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(listOf("bob@example.com"), TestBackend.server.passwordResetRequests())
        assertEquals("Password reset instructions have been sent to your email", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun googleSignInLogsInThroughLoginSocial() {
        val a = launch()
        // googleSignsIn answers the sign-in this click started. The login then goes through the
        // server's social login, which gives user id 3.
        a.findViewById<View>(R.id.img_gplus_sign_in).performClick()
        googleSignsIn(a, "carol@example.com", "Carol", "g-3")
        dashboardOpened(a)
        assertEquals("3", loadPreferences(app, "userId"))
    }

    @Test
    fun facebookLoginLogsInThroughLoginSocial() {
        val a = launch()
        a.findViewById<View>(R.id.img_fb_sign_in).performClick()
        // Logs in with this profile JSON; the social login gives user id 4.
        FacebookHost.logIn(a, """{"id":"fb-4","first_name":"Dave","last_name":"Doe","email":"dave@example.com"}""")
        dashboardOpened(a)
        assertEquals("4", loadPreferences(app, "userId"))
    }

    @Test
    fun termsAndPrivacyShowTheStandInsPages() {
        val a = launch()
        // Each link starts SupportActivity. Built from that intent, it must carry the link's
        // title, and the page fetched from its WebView's last URL must contain the expected
        // heading.
        for ((id, title, page) in listOf(Triple(R.id.txt_terms_of_use, "Terms of Use", "End User License Agreement"),
                Triple(R.id.txt_privacy_policy, "Privacy Policy", "Privacy Policy"))) {
            a.findViewById<View>(id).performClick()
            val intent = shadowOf(a).nextStartedActivity
            val support = Robolectric.buildActivity(SupportActivity::class.java, intent).setup().get()
            assertEquals(title, support.title)
            val url = shadowOf(support.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertTrue(URL(url).readText().contains(page))
        }
    }

    @Test
    fun appStartInstallsTheReceivedHandlerAndSavesTheAppState() {
        // The application's startup must already have installed the app's
        // NotificationReceivedHandler.
        assertTrue(installedReceivedHandler() is NotificationReceivedHandler)
        // Android creates the manifest's providers at process start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.evnevia.lifecycle-process")
        // Starting the activity brings the process to the foreground, which is saved as app_state.
        val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertEquals("foreground", loadPreferences(app, "app_state"))
        // Pausing and stopping the only activity moves the process to the background.
        // ProcessLifecycleOwner reports that only after a delay, so a second of main-looper time
        // runs before the read.
        c.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("background", loadPreferences(app, "app_state"))
    }

    @Test
    @Config(shadows = [HostGeocoder::class])
    fun theLastLocationAndItsAddressAreSavedAndSentWithLogin() {
        // Grants both location permissions, so the screen may ask for the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Installs the fix that the screen's last-location request receives.
        PlayServicesHost.install(Location("fused").apply { latitude = 52.52; longitude = 13.405 })
        HostGeocoder.addresses = emptyList() // no address for the fix: the coordinates are kept all the same
        // The first launch finds no address but still saves the coordinates, leaving location_name
        // empty.
        launch()
        waitUntil { loadPreferences(app, "latitude").isNotEmpty() }
        assertEquals("", loadPreferences(app, "location_name"))
        // The second launch finds an address and saves its first line as location_name.
        HostGeocoder.addresses = listOf(Address(Locale.US).apply { setAddressLine(0, "Unter den Linden 1, Berlin") })
        val a = launch()
        waitUntil { loadPreferences(app, "location_name").isNotEmpty() }
        assertEquals(listOf("52.52", "13.405"), listOf("latitude", "longitude").map { loadPreferences(app, it) })
        assertEquals("Unter den Linden 1, Berlin", loadPreferences(app, "location_name"))
        // Logging in as user 2 sends the saved coordinates, so the server holds longitude 13.405
        // for that user.
        signIn(a, "bob@example.com", "bob12345")
        dashboardOpened(a)
        assertEquals(13.405, TestBackend.server.userLocation("2")!![1], 1e-9)
    }

    private fun savePrefs(vararg kv: Pair<String, String>) = kv.forEach { com.evnevia.util.savePreferences(app, it.first, it.second) }
}
