/*
 * Helpers for the login tests. They collect the texts of a view tree or of the dialog on screen,
 * press a MaterialDialog's positive button, and answer the Google sign-in request with a signed-in
 * account, so the screen goes on as after a real sign-in.
 */
package com.evnevia.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evnevia.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The texts that a view tree shows. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Only a dialog still showing counts; a dismissed one gives null, and dialogTexts then returns an
 * empty list.
 */
fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun dialogTexts(): List<String> = latestDialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

/**
 * Throws NullPointerException when no dialog is showing.
 */
fun clickPositive() = latestDialog()!!.findViewById<View>(R.id.md_button_positive).performClick()

/** What Google's sign-in activity hands back for the sign-in the screen started (request 9001). */
fun googleSignsIn(activity: Activity, email: String, name: String, id: String) {
    val started = shadowOf(activity).nextStartedActivityForResult
    // Fails, naming the started intent, when the next started activity is not the sign-in request,
    // so a wrong screen shows up in the message.
    require(started.requestCode == 9001) { "started ${started.intent}" }
    // The expiration is written in seconds, one hour after the current time.
    val account = GoogleSignInAccount.zaa("""{"id":"$id","email":"$email","displayName":"$name",
        "expirationTime":"${System.currentTimeMillis() / 1000 + 3600}","obfuscatedIdentifier":"$id","grantedScopes":["email"]}""")
    val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
    // Delivers RESULT_OK with the account and a success status to the activity as the result for
    // that same intent.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
}
