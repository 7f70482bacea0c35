/*
 * Handles the sign-up answer. It always hides the progress indicator first. On success it shows
 * the server message, stores the user's id, email, full name and notification flag in preferences,
 * and opens a disclaimer whose agree button moves on to profile editing. On failure it shows the
 * server message as a long toast.
 */
package com.evnevia.view.signup

import android.content.Intent
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.savePreferences
import com.evnevia.util.toast
import com.evnevia.view.login.response.LoginResponse
import com.evnevia.view.profile.EditProfleActivity

class SignUpResponseHandler(private val activity: SignUpActivity) : (LoginResponse) -> Unit {
    override fun invoke(it: LoginResponse) {
        activity.hideProgress()
        // Both checks must pass: a "success" status with a nonzero errorCode still counts as
        // failure and shows the long toast.
        if (it.status.equals("success") && it.errorCode == 0) {
            activity.toast(it.message, Toast.LENGTH_SHORT)
            // Preferences are saved before the disclaimer, so the session persists even if the
            // user never taps agree.
            activity.savePreferences("userId", it.userDetail.id)
            activity.savePreferences("email", it.userDetail.email)
            // The name is stored as first and last name joined by one space, e.g. "Ann" and "Lee"
            // give "Ann Lee".
            activity.savePreferences("name", it.userDetail.fname + " " + it.userDetail.lname)
            activity.savePreferences("is_notification", it.userDetail.is_notification)

            val dialog = MaterialDialog(activity)
            dialog.run {
                title(R.string.disclaimer)
                // Tapping outside does not close the disclaimer; only the agree button moves on.
                message(R.string.dis_note).cancelOnTouchOutside(false)
                // The first call sets the button label and the second sets its click action; these
                // are the same steps that SignUpAgreeListener performs.
                positiveButton(R.string.str_agree)
                positiveButton {
                    // dismiss resolves to the dialog that run is called on.
                    dismiss()
                    activity.startActivity(Intent(activity, EditProfleActivity::class.java).putExtra("from", "signUp"))
                    // Finishing removes sign-up from the back stack.
                    activity.finish()

                }
                this.show()
            }
        } else {
            activity.toast(it.message, Toast.LENGTH_LONG)
        }
    }

}
