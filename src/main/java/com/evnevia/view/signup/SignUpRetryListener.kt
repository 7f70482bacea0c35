/*
 * A MaterialDialog button action that closes the dialog and calls the activity's callSignUp again.
 */
package com.evnevia.view.signup

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dismisses the captured dialog rather than the argument, then repeats the plain sign-up call.
 */
class SignUpRetryListener(private val dialog: MaterialDialog, private val activity: SignUpActivity, private val res: Int?) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        // callSignUp takes no arguments, so the retried request depends only on the activity's
        // state.
        activity.callSignUp()
    }

}
