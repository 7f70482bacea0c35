/*
 * Checks that the manifest's launcher is LoginActivity under MyApplication, and that starting it
 * shows the email and password fields and the sign-in button.
 */
package com.evnevia

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.evnevia.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun theLauncherShowsTheLoginForm() {
        TestBackend.reset()
        val app = RuntimeEnvironment.getApplication()
        // The application that Robolectric built must be the app's own class, so its startup code
        // has run.
        assertTrue(app is MyApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        val activity: Activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()

        // isShown is true only if the view is attached and it and all its ancestors are visible.
        assertTrue(activity.findViewById<EditText>(R.id.email_edit_text).isShown)
        assertTrue(activity.findViewById<EditText>(R.id.password_edit_text).isShown)
        assertTrue(activity.findViewById<Button>(R.id.btn_sign_in).isShown)
    }
}
