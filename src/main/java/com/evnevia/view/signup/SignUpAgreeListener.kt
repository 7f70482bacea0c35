/*
 * The listener is called with the clicked dialog but ignores it and dismisses the one given to its
 * constructor; the new screen learns where it came from only through the "from" extra.
 */
package com.evnevia.view.signup

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.view.profile.EditProfleActivity

/**
 * Handles the agree button: closes the captured disclaimer, opens profile editing marked "signUp",
 * and finishes so back does not return to sign-up.
 */
class SignUpAgreeListener( private val dialog: MaterialDialog,private val activity: SignUpActivity) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        activity.startActivity(Intent(activity, EditProfleActivity::class.java).putExtra("from", "signUp"))
        activity.finish()
    }

}
