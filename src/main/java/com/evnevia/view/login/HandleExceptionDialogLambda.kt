/*
 * Retry callback that dismisses the dialog, then reruns normal login when api equals "login"
 * ignoring case, or otherwise social login with the stored id and email.
 */
package com.evnevia.view.login

import com.afollestad.materialdialogs.MaterialDialog

class HandleExceptionDialogLambda(private val dialog: MaterialDialog, private val activity: LoginActivity,
                                  private val res: Int?, private val api: String, private val id: String, private val email: String) : (MaterialDialog) -> Unit{

    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
        if (api.equals("login", true)) activity.callLogin() else activity.callSocialLogin(id, email)
    }

}
