/*
 * Turns a failed social sign-up into a retry dialog. It first hides the progress indicator, then
 * picks the message and button label by exception type. Each button dismisses its dialog and calls
 * callSocialSignUp again with the token, name and email given at construction.
 */
package com.evnevia.view.signup

import com.afollestad.materialdialogs.MaterialDialog
import com.evnevia.R
import com.evnevia.util.hideProgress
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The three values are kept only so every retry repeats the same social sign-up call.
 */
class SocialSignUpErrorHandler(private val activity: SignUpActivity, val socialToken: String, val name: String, val email: String) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.hideProgress()
        // Any exception thrown while building or showing a dialog is caught and dropped, so the
        // error then ends with no dialog at all.
        try {
            // Timeouts, missing host or refused connections, and all other errors each get their
            // own message, but every button retries the same call.
            when (it) {
                is SocketTimeoutException -> {
                    MaterialDialog(activity).show {
                        // this is saved as dialog so that the button action dismisses this very
                        // dialog.
                        val dialog = this
                        message(R.string.str_fail)
                        // A timeout shows the general failure message with a timeout-specific
                        // button label.
                        positiveButton(R.string.str_timeout)
                        positiveButton {
                            // The dialog is dismissed before retrying, so a new failure opens a
                            // fresh dialog instead of stacking on this one.
                            dialog.dismiss()
                            activity.callSocialSignUp(socialToken, name, email)
                        }
                    }

                }
                is UnknownHostException, is ConnectException -> {
                    // A missing host or a refused connection shows the connection message with a
                    // retry label.
                    MaterialDialog(activity).show {
                        val dialog = this
                        message(R.string.str_connection)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dialog.dismiss()
                            activity.callSocialSignUp(socialToken, name, email)
                        }
                    }
                }
                else -> {
                    // Any other Throwable gets the general failure message with the retry label;
                    // the timeout case differs only in its label.
                    MaterialDialog(activity).show {
                        val dialog = this
                        message(R.string.str_fail)
                        positiveButton(R.string.str_retry)
                        positiveButton {
                            dialog.dismiss()
                            activity.callSocialSignUp(socialToken, name, email)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

}
