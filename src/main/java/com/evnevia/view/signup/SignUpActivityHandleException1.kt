package com.evnevia.view.signup

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dismisses the captured dialog rather than the argument, then repeats the plain sign-up call.
 */
class SignUpActivityHandleException1(private val dialog: MaterialDialog, private val activity: SignUpActivity, private val res: Int?) : Function1<MaterialDialog, Unit> {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        activity.callSignUp()
    }

}
